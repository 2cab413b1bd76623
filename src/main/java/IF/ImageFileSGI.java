/*
 * Reads and writes SGI raster images through a RandomAccessFile, one row of one channel at a time.
 * A 512-byte big-endian header is parsed on open for reading, or kept in a Header and written at
 * close for writing. Pixel data is either verbatim, where a row's offset is computed from channel,
 * row and column, or RLE, where per-row start and length tables locate each encoded row. Callers
 * open through a constructor, call getScanline or putScanline with byte, short, float or double
 * samples, and finally call close. Samples are converted to the file's 8 or 16 bit depth through
 * scratch arrays and a stream position that all calls share.
 */
package IF;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ImageFileSGI {
	static final boolean verbose=false;
  
  // constants
  static final int    c_header_size      = 512;
  /**
   * openRead rejects any file whose first big-endian short differs from this value.
   */
  static final short  c_magic_cookie     = 474;
  static final byte   c_verbatim      = 0;
  static final byte   c_rle           = 1;
  /**
   * The two depth codes double as bytes per unit in p_decodeScanline and p_putScanline, which use
   * in.length / bpc and op * bpc.
   */
  static final byte   c_eight_bit        = 1;
  static final byte   c_sixteen_bit       = 2;
  static final short  c_single_channel   = 1;
  static final short  c_greyscale        = 2;
  static final short  c_multiple_channel = 3;
  static final int    c_no_colormap      = 0;
  static final int    c_colormap         = 3;
  // header struct
  static class Header
  {
    /**
     * Fields follow file order, and openRead and p_writeHeader both walk them in exactly this
     * order.
     */
    short magic;            // byte[0..1]
    byte storage;           // byte[2]
    byte bpc;               // byte[3]
    short dimension;        // byte[4..5]
    short xres;             // byte[6..7]
    short yres;             // byte[8..9]
    short zres;             // byte[10..11]
    int pixmin;             // byte[12..15]
    int pixmax;             // byte[16..19]
    byte[] dummy1;    // byte[20..23]  
    byte[] imagename; // byte[24..103]
    int colormap;           // byte[104..107]
    byte[] dummy2;    // byte[108..511]
    public String toString() {
      StringBuffer bf = new StringBuffer();
      bf.append("magic:       ").append(magic) .append("\n");
      bf.append("storage:     ").append(storage). append("\n");
      bf.append("bytes/pixel: ").append(bpc)    .append("\n");
      bf.append("dimension:   ").append(dimension). append("\n");
      bf.append("xres:        ").append(xres)   .append("\n");
      bf.append("yres:        ").append(yres)   .append("\n");
      bf.append("zres:        ").append(zres)   .append("\n");
      bf.append("pixel min:   ").append(pixmin) .append("\n");
      bf.append("pixel max:   ").append(pixmax) .append("\n");
      bf.append("name:        ").append(new String(imagename)).append("\n");
      bf.append("colormap:    ").append(colormap)   .append("\n");
			return bf.toString();
    }
    /**
     * Defaults describe an 8-bit verbatim image with pixmax 255; the scalar fields take 24 bytes,
     * and 24 + 4 + 80 + 404 gives the 512-byte header.
     */
    Header()
    {
      magic = c_magic_cookie;
      storage = c_verbatim;
      bpc = c_eight_bit;
      dimension = 3;
      zres = 0;
      yres = 0;
      xres = 0;
      pixmin = 0;
      pixmax = 255;
      colormap = c_no_colormap;
      dummy1 = new byte[4];
      dummy2 = new byte[404];
      imagename = new byte[80];

    }
  }

  // public methods
  public interface constants {
    /**
     * Public codes passed to openWrite and returned by getCompression and getBitdepth; the null
     * fields below only serve to select a constructor or an overload by their static type.
     */
    static final int RLE      =102; // public: RLE storage
    static final int Verbatim =103; // public: Verbatim storage
    static final int Byte     =104; // public: byte bpc
    static final int Short    =105; // public: short bpc
    static final ReadType Read=null;
    static final WriteType Write=null;
    static final _verbatim mVerbatim = null;
    static final _rle mRle = null;
    static final _byte mByte = null;
    static final _short mShort = null;
  }
  public String toString() {
    return p_header.toString();
  }
  public boolean isByte() {
    return p_header.bpc==c_eight_bit;
  }
  public boolean isShort() {
    return p_header.bpc==c_sixteen_bit;
  }
  public boolean isRle() {
    return p_header.storage==c_rle;
  }
  public boolean isVerbatim() {
    return p_header.storage==c_verbatim;
  }
  public boolean isColormap() {
    return p_header.colormap==c_colormap;
  }
  public boolean isOpen() {
    return p_io_type!=IoType._none; }
  public boolean isRead() {
    return p_io_type==IoType._read; }
  public boolean isWrite() {
    return p_io_type==IoType._write;
  }
  public int     getXres() { return p_header.xres; }
  public int     getYres() { return p_header.yres; }
  public int     getZres() { return p_header.zres; }
  public int     getStorage() { return p_header.storage; }
  public int     getPixelMin() { return p_header.pixmin; }
  public int     getPixelMax() { return p_header.pixmax; }
  public String  getImagename() { return new String(p_header.imagename); }
  public byte[]  getDummy1() { return p_header.dummy1; }
  public byte[]  getDummy2() { return p_header.dummy2; }
  /**
   * Any storage code other than RLE is reported as Verbatim.
   */
  public int getCompression() { return p_header.storage==c_rle ? constants.RLE : constants.Verbatim; }
  /**
   * Any depth other than 8-bit is reported as Short.
   */
  public int getBitdepth() { return p_header.bpc==c_eight_bit ? constants.Byte : constants.Short; }
  /**
   * p_setBytes copies into the fixed 80-byte field, truncating or zero-padding; the dummy setters
   * work the same way on 4 and 404 bytes.
   */
  public void setImagename(String imagename) { assert_( imagename != null ); p_setBytes( p_header.imagename, imagename ); }
  public void setDummy1(String dummy) { assert_( dummy != null ); p_setBytes( p_header.dummy1, dummy ); }
  public void setDummy2(String dummy) { assert_( dummy != null ); p_setBytes( p_header.dummy2, dummy ); }
  /**
   * Only affects the file when the header is written, which close does for write mode.
   */
  public void setColormap() { p_header.colormap = c_colormap; }

  // get span functions

  boolean getSpan(int z, int y, int x0, int x1, byte span [ ]) throws IOException {
    assert_( span != null );
    assert_( x0 >= 0 );
    assert_( x1 < p_header.xres );
    assert_( x1 >= x0 );
    assert_( y >= 0 );
    assert_( y < p_header.yres );
    assert_( z >= 0 );
    assert_( z < p_header.zres );
    assert_( isRead() );
    // Bounds are inclusive, so x0=2 and x1=5 give 4 samples.
    int span_size = x1-x0+1;
    if( isVerbatim() ) {
      if( isByte() ) {
        long pos = p_calcOffset( constants.mVerbatim, constants.mByte, z, y, x0);
				int rval = p_getSpan( constants.mVerbatim, pos, span_size, span);
				// RandomAccessFile.read returns -1 at end of file, so any positive count counts as
				// success, even a short read.
				return rval > 0;
      } else {
        // we have to allocate a buffer for 16 bit data
        if( pv_tmp_scanline16 == null ) 
					pv_tmp_scanline16 = new short[p_header.xres];
        // read the scan line
        long pos = p_calcOffset( constants.mVerbatim, constants.mShort, z, y, x0);
				// The 16-bit verbatim read fills the shared 16-bit scratch row; only its first
				// span_size entries are used.
				if (p_getSpan( constants.mVerbatim, pos, span_size, pv_tmp_scanline16) <= 0) {
				  return false;
				}
        // Keeps the high byte of each 16-bit sample, so 0x1234 becomes 0x12.
        for(int i=0; i<span_size; i++)
          span [i]= (byte)( pv_tmp_scanline16[i]>>8 );
        return true;
      }
    } else {
      // RLE
      if( isByte() ) {
        // 8 bit
        return p_getSpan( constants.mRle, z, y, x0, span_size, span) > 0;
      } else {
        // 16 bit
        // we have to allocate a buffer for 16 bit data
        if( pv_tmp_scanline16 == null ) 
					pv_tmp_scanline16 = new short[p_header.xres];
        // decode scan line
        if( p_getSpan( constants.mRle, z, y, x0, span_size, pv_tmp_scanline16) <= 0)
          return false; // decode error
        // convert data
        for(int i=0; i<span_size; i++ )
          span [i]= (byte)( pv_tmp_scanline16[i]>>8 );
      }
      // Reached only by the 16-bit RLE path once its conversion loop has filled span.
      return true;
    }
  }
  
  boolean getSpan(int z, int y, int x0, int x1, short span [ ]) throws IOException {
    assert_( span != null );
    assert_( x0 >= 0 );
    assert_( x1 < p_header.xres );
    assert_( x1 >= x0 );
    assert_( y >= 0 );
    assert_( y < p_header.yres );
    assert_( z >= 0 );
    assert_( z < p_header.zres );
    assert_( isRead() );
    int span_size = x1-x0+1;
    if( isVerbatim() ) {
      if( isByte() ) {
        // we have to allocate a buffer for 8 bit data
        if( pv_tmp_scanline8 == null ) 
					pv_tmp_scanline8 = new byte[p_header.xres];
        // read the scan line
        long pos = p_calcOffset( constants.mVerbatim, constants.mByte, z, y, x0);
				int rval = p_getSpan( constants.mVerbatim, pos, span_size, pv_tmp_scanline8);
				// Each byte b is then widened to (b<<8)+b, that is b*257, so 0..255 maps onto
				// 0..65535; for 0xC8, (-56<<8) keeps 0xC800 in its low 16 bits and adding 200
				// gives 0xC8C8.
				if (rval <= 0) return false;
        // convert data
        for(int i=0; i<span_size; i++)
          span [i]= (short)( (pv_tmp_scanline8[i] & 0xff)+(pv_tmp_scanline8[i]<<8) );
        // The 8-bit verbatim path succeeds once at least one byte was read.
        return true;
      } else {
        long pos = p_calcOffset( constants.mVerbatim, constants.mShort, z, y, x0);
				return p_getSpan( constants.mVerbatim, pos, span_size, span) > 0;
      }
    } else {
      // RLE
      if( isByte() ) {
        // we have to allocate a buffer for 8 bit data
        if( pv_tmp_scanline8 == null ) 
					pv_tmp_scanline8 = new byte[p_header.xres];
        // decode scan line
        if( p_getSpan( constants.mRle, z, y, x0, span_size, pv_tmp_scanline8) <= 0)
          return false; // decode error
        // convert data
        for(int i=0; i<span_size; i++ )
          span [i]= (short)( (pv_tmp_scanline8[i] & 0xff)+(pv_tmp_scanline8[i]<<8) );
        // Same b*257 widening as in the verbatim 8-bit case.
        return true;
      } else {
        // 16 bit
        return p_getSpan( constants.mRle, z, y, x0, span_size, span) > 0;
      }
    }
  }
  
  /**
   * Goes through the double overload, which in turn goes through the short overload.
   */
  boolean getSpan(int z, int y, int x0, int x1, float span [ ]) throws IOException {
    double [] tmp = new double[span.length];
    if( !getSpan( z, y, x0, x1, tmp ) )
      return false;
    for(int i=0; i<=x1-x0; i++)
      span [i]= (float) tmp [i];
    return true;
  }
  
  // samples scaled to 0..1; the short span holds 8 bit samples as b*257, and b*257/65535 is b/255
  boolean getSpan(int z, int y, int x0, int x1, double span [ ]) throws IOException {
    if( pv_tmp_scanline16 == null ) 
      pv_tmp_scanline16 = new short[p_header.xres];
    // The short overload may itself fill pv_tmp_scanline16 as scratch; in the 16-bit verbatim case
    // it reads the row straight into it, which is the array read below.
    if( !getSpan( z, y, x0, x1, pv_tmp_scanline16 ) )
      return false;
    for(int i=0; i<=x1-x0; i++)
      span [i]= (pv_tmp_scanline16[i] & 0xffff) / 65535.0;
    return true;
  }
  
  // get scanline functions
  
  public boolean getScanline(int z, int y, byte [ ] span) throws IOException {
    // Reads the whole row, so span must hold at least xres entries.
    return getSpan( z, y, 0, p_header.xres-1, span );
  }
  public boolean getScanline(int z, int y, short [ ] span) throws IOException {
    return getSpan( z, y, 0, p_header.xres-1, span );
  }
  public boolean getScanline(int z, int y, float [ ] span) throws IOException {
    return getSpan( z, y, 0, p_header.xres-1, span );
  }
  public boolean getScanline(int z, int y, double [ ] span) throws IOException {
    return getSpan( z, y, 0, p_header.xres-1, span );
  }
  
  // put scanline functions
  
  public void putScanline(int z, int y, byte [ ] span) throws IOException {
    assert_( span != null );
    assert_( y >= 0 );
    assert_( y < p_header.yres );
    assert_( z >= 0 );
    assert_( z < p_header.zres );
    assert_( isWrite() );
    // Writes always cover a whole row of xres samples.
    int span_size = p_header.xres;
    if( isByte() ) {
      if( isVerbatim() ) {
        long pos = p_calcOffset( constants.mVerbatim, constants.mByte, z, y, 0);
        // A verbatim row lands at its computed offset, so rows and channels may be written in any
        // order.
        p_putSpan( constants.mVerbatim, pos, span_size, span);
      } else {
        // RLE rows are appended at p_current_pos in call order, and the tables record where each
        // one ended up.
        p_putScanline( constants.mRle, z, y, span );
      }
    } else {
      // we need to copy the data...
      if( pv_tmp_scanline16 == null ) 
				pv_tmp_scanline16 = new short[p_header.xres];
      // For a 16-bit file each byte becomes b*257 before the short overload writes it; that
      // overload does no further conversion, because the file depth matches its type.
      for(int i=0; i<span_size; i++ ) {
        pv_tmp_scanline16 [i] = (short)( (span [i] & 0xff)+(span [i]<<8) );
      }
      // now write to file
      putScanline( z, y, pv_tmp_scanline16 );
    }
  }
  
  public void putScanline(int z, int y, short [ ] span) throws IOException {
    assert_( span != null );
    assert_( y >= 0 );
    assert_( y < p_header.yres );
    assert_( z >= 0 );
    assert_( z < p_header.zres );
    assert_( isWrite() );
    int span_size = p_header.xres;
    if( isByte() ) {
      // we need to copy data
      if( pv_tmp_scanline8 == null ) 
				pv_tmp_scanline8 = new byte[p_header.xres];
      for(int i=0; i<span_size; i++ ) {
        // Keeps the high byte, so 0xABCD becomes 0xAB; the byte overload then writes it directly.
        pv_tmp_scanline8 [i] = (byte)(span [i]>>8);
      }
      // now write to file
      putScanline( z, y, pv_tmp_scanline8 );
    } else if( isVerbatim() ) {
      long pos = p_calcOffset( constants.mVerbatim, constants.mShort, z, y, 0);
      p_putSpan( constants.mVerbatim, pos, span_size, span);
    } else {
      p_putScanline( constants.mRle, z, y, span );
    }
  }
  /**
   * Widens into a fresh double array and reuses the double path.
   */
  public void putScanline(int z, int y, float [ ] span) throws IOException {
    double [] tmp = new double[span.length];
    for(int i=0; i<span.length; i++ )
      tmp [i]= span [i];
    putScanline( z, y, tmp );
  }
  // samples scaled to 0..1
  public void putScanline(int z, int y, double [ ] span) throws IOException {
    int span_size = p_header.xres;
    if( isByte() ) {
      if( pv_tmp_scanline8 == null ) 
        pv_tmp_scanline8 = new byte[p_header.xres];
      for(int i=0; i<span_size; i++ )
        pv_tmp_scanline8 [i]= (byte) Math.round( span [i] * 255 );
      putScanline( z, y, pv_tmp_scanline8 );
    } else {
      if( pv_tmp_scanline16 == null ) 
        pv_tmp_scanline16 = new short[p_header.xres];
      for(int i=0; i<span_size; i++ )
        pv_tmp_scanline16 [i]= (short) Math.round( span [i] * 65535 );
      putScanline( z, y, pv_tmp_scanline16 );
    }
  }
  // file creation I/O
  void openRead(String filename)  throws IOException {
    assert_(filename != null);
    assert_(p_io_type==IoType._none);
    p_filename = filename;
    // The stream stays open until close.
    p_stream = new RandomAccessFile(filename, "r");
    // RandomAccessFile reads multi-byte values big-endian, matching the SGI layout.
    p_header.magic = p_stream.readShort();
    p_header.storage = p_stream.readByte();
    p_header.bpc = p_stream.readByte();
    p_header.dimension = p_stream.readShort();
    p_header.xres = p_stream.readShort();      
    p_header.yres = p_stream.readShort();
    p_header.zres = p_stream.readShort();
    p_header.pixmin = p_stream.readInt();
    p_header.pixmax = p_stream.readInt();
    p_stream.read(p_header.dummy1, 0        , 4);
    p_stream.read(p_header.imagename, 0   , 80);
    p_header.colormap = p_stream.readInt();
    p_stream.read(p_header.dummy2, 0        , 404);
    // The magic value is checked only after the whole header is read; the stream is closed before
    // throwing, and p_io_type stays _none.
    if( p_header.magic != c_magic_cookie ) {
      p_stream.close();
      throw new IOException("this does not look like an SGI file");
    }
    // in case of RLE decomression: read offset tables etc.
    if( isRle() ) {
      // The tables follow the header: zres*yres start offsets, then zres*yres byte lengths, both
      // indexed [channel][row].
      p_scan_start_table = new int[p_header.zres][];
      for( int i=0; i<p_header.zres; i++ ) {
        int[] data = new int[p_header.yres];
        p_scan_start_table[i] = data;
        int kmax = p_header.yres;
        for( int k=0; k<kmax; k++ )
          data [k] = p_stream.readInt();
      }
      p_scan_length_table = new int[p_header.zres][];
      for( int i=0; i<p_header.zres; i++ ) {
        int[] data = new int[p_header.yres];
        p_scan_length_table [i]= data;
        int kmax = p_header.yres;
        for( int k=0; k<kmax; k++ )
          data [k] = p_stream.readInt();
      }
    } else {
      // verbatim
      p_channel_size = p_header.xres * p_header.yres;
    }
    // Only after header and tables parse does the object count as open, which every getSpan checks
    // through isRead.
    p_io_type = IoType._read;
  }
  /**
   * Defaults to verbatim storage at 8 bits.
   */
  void openWrite(String filename, int xres, int yres, int zres) throws IOException { 
    openWrite(filename, xres, yres, zres, constants.Verbatim, constants.Byte); 
  }
  /**
   * Fills the header from the arguments; the header itself reaches the file only when close is
   * called.
   */
  void openWrite(String filename, int xres, int yres, int zres, int compType, int bitDepth) throws IOException {
    assert_( filename!=null );
    assert_( p_io_type==IoType._none );
    p_stream = new RandomAccessFile(filename, "rw");
    assert_(p_stream!=null);
    p_filename = filename;
    // Sizes are narrowed to short, because the header stores them in two bytes.
    p_header.xres = (short)xres;
    p_header.yres = (short)yres;
    p_header.zres = (short)zres;
    // The filename becomes the header's image name, truncated to 80 bytes.
    setImagename( filename );
    // initialize RLE offset tables
    switch( compType ) {
    case constants.RLE :
      p_header.storage = c_rle;
      p_scan_start_table = new int [p_header.zres][p_header.yres];
      p_scan_length_table = new int [p_header.zres][p_header.yres];
      // Encoded rows start after the header and both tables: with yres=300 and zres=3 that is 512
      // + 3600 + 3600 = 7712.
      p_current_pos = c_header_size + 4 * yres * zres + 4 * yres * zres;
      p_stream.seek( p_current_pos );
      break;
    case constants.Verbatim :
      p_header.storage = c_verbatim;
      // The verbatim channel size in pixels is used by p_calcOffset.
      p_channel_size = xres * yres;
      break;
    }
    // A code matching neither case leaves the header default for that field.
    switch( bitDepth ) {
    case constants.Byte :
      p_header.bpc = c_eight_bit;
      p_header.pixmax = 255;
      break;
    case constants.Short :
      p_header.bpc = c_sixteen_bit;
      p_header.pixmax = 65535;
      break;
    }
    p_io_type = IoType._write;
  }
  
  // destructor method
  public void close()  throws IOException {
    // Requires an earlier open, since only openRead and openWrite set p_filename.
    assert_( p_filename != null );
    switch( p_io_type ) {
    case IoType._read :
      // close stream
      p_stream.close();
      break;
    case IoType._write : 
      // write header + tables
      p_writeHeader();
      if( isRle() ) p_writeOffsetTables();
      // close stream
      p_stream.close();
      break;
    }		
  }
  // calculate offset    
  final long p_calcOffset(
		_verbatim marker,
		_byte b,
		int z, int y, int x0 ) 
  {
      // With a 400x300 byte image, z=1, y=2 and x0=5 this gives 512 + 120000 + 800 + 5 = 121317;
      // the marker parameters are never read.
      return c_header_size +
	(p_channel_size * z	+ p_header.xres * y + x0);
  }
  final long p_calcOffset(
		_verbatim marker,
		_short s,
		int z, int y, int x0 )
	{
    // The same sum doubled for 2-byte samples: 512 + 2*120805 = 242122.
    return c_header_size +
          2*(p_channel_size * z + p_header.xres * y + x0);
	}
  // methods updating the offset tables
  void p_writeHeader() throws IOException {
    // Rewrites all 512 header bytes from offset 0, in the order openRead reads them.
    p_stream.seek( 0L );
    p_stream.writeShort( p_header.magic );
    p_stream.writeByte( p_header.storage );
    p_stream.writeByte( p_header.bpc );
    p_stream.writeShort( p_header.dimension );
    p_stream.writeShort( p_header.xres );    
    p_stream.writeShort( p_header.yres );
    p_stream.writeShort( p_header.zres );
    p_stream.writeInt( p_header.pixmin );
    p_stream.writeInt( p_header.pixmax );
    p_stream.write( p_header.dummy1 );
    p_stream.write( p_header.imagename );
    p_stream.writeInt( p_header.colormap );
    p_stream.write( p_header.dummy2 );
  }
  int p_writeOffsetTables() throws IOException {
    // Writes every start offset, then every length, each channel-major, right after the header;
    // the return value is always 0.
    p_stream.seek( c_header_size );
    for( int i=0; i<p_header.zres; i++ )
      for( int k=0; k<p_header.yres; k++ )
        p_stream.writeInt( p_scan_start_table [i][k] );
    for( int i=0; i<p_header.zres; i++ )
      for( int k=0; k<p_header.yres; k++ )
        p_stream.writeInt( p_scan_length_table [i][k] );
    return 0;
  }
  
  /**
   * Returns the number of bytes read, which may be fewer than length, or -1 at end of file.
   */
  int p_getSpan(_verbatim marker, long pos, int length, byte [ ] span) throws IOException {
			p_stream.seek(pos);
			return p_stream.read( span, 0, length );
	}
  
  /**
   * Reads 2*span.length bytes from pos and returns the byte count.
   */
  int p_getSpan(_verbatim marker, long pos, int length, short [ ] span) throws IOException {
			p_stream.seek(pos);
			return readShort(span);
	}
  
  /**
   * Decodes the whole row, then copies the requested part; for 8-bit files the decoded units are
   * 0..255, so the narrowing cast keeps the sample.
   */
  int p_getSpan(_rle marker, int channel, int y, int x0, int length, byte [ ] span) throws IOException {
			if( !p_decodeScanline( channel, y ) )
				return 0;
			for( int i=0; i<length; i++ )
				span [i]= (byte) p_cache_scanline16 [x0+i];
			return length;
	}

  int p_getSpan(_rle marker, int channel, int y, int x0, int length, short [ ] span) throws IOException {
			if( !p_decodeScanline( channel, y ) )
				return 0;
			// The requested span is copied out of the decoded row.
			System.arraycopy( p_cache_scanline16, x0, span, 0, length );
			return length;
	}

  // decode row y of a channel into p_cache_scanline16: packets of a count, whose bit 0x80
  // marks that many literal values following and otherwise one value repeated, ended by a
  // zero count; 16 bit files have 16 bit units throughout
  boolean p_decodeScanline(int channel, int y) throws IOException {
    // The decode cache is allocated once, at xres entries, and reused for every row.
    if( p_cache_scanline16 == null )
      p_cache_scanline16 = new short[p_header.xres];
    byte [] in = new byte[p_scan_length_table [channel][y]];
    // The stored start is an int read as unsigned.
    p_stream.seek( p_scan_start_table [channel][y] & 0xffffffffL );
    p_stream.readFully( in );
    // Units are bytes in 8-bit files and big-endian shorts in 16-bit files, so a 10-byte 16-bit
    // row gives 5 units.
    short [] units = new short[in.length / p_header.bpc];
    if( isByte() ) {
      for( int i=0; i<units.length; i++ )
        units [i]= (short)( in [i] & 0xff );
    } else {
      byteToShort( in, units );
    }
    int op = 0;
    for( int ip = 0; ip < units.length; ) {
      // For example, 0x83 followed by three units copies those three, 0x05 followed by v repeats v
      // five times, and 0 ends the row.
      int count = units [ip] & 0x7f;
      boolean literal = ( units [ip++] & 0x80 ) != 0;
      if( count == 0 )
        break;
      // A packet that would overrun the row or the input makes the read fail.
      if( op + count > p_header.xres || ip + (literal ? count : 1) > units.length )
        return false; // decode error
      if( literal ) {
        System.arraycopy( units, ip, p_cache_scanline16, op, count );
        ip += count;
      } else {
        java.util.Arrays.fill( p_cache_scanline16, op, op + count, units [ip++] );
      }
      op += count;
    }
    return true;
  }

  // methods that write into file
  void p_putScanline(_rle marker, int z, int y, byte [ ] span) throws IOException {
    // 8 bit rows go through the same encoder, one byte a unit
    if( pv_tmp_scanline16 == null ) 
      pv_tmp_scanline16 = new short[p_header.xres];
    // Bytes are zero-extended so the encoder sees values 0..255.
    for( int i=0; i<p_header.xres; i++ )
      pv_tmp_scanline16 [i]= (short)( span [i] & 0xff );
    p_putScanline( marker, z, y, pv_tmp_scanline16 );
  }

  /**
   * Encodes a row as literal runs and repeat runs of at least three; for [1,2,3,3,3,4] it emits
   * 0x82,1,2, then 0x03,3, then 0x01,4, then 0.
   */
  void p_putScanline(_rle marker, int z, int y, short [ ] span) throws IOException {
    // allocate tmp scanline array: all literals at worst, with their counts
    if( pv_tmp_2scanline16 == null ) 
				pv_tmp_2scanline16 = new short[2*p_header.xres+2];
		int span_size = p_header.xres;
		short[] obuf = pv_tmp_2scanline16;
		int op = 0;
    for (int ip = 0; ip < span_size;) {
      int sptr = ip;
      // Scans ahead until three equal values in a row, or the row's end.
      ip += 2;
      while (ip < span_size &&
						 (span[ip-2] != span[ip-1] ||
							span[ip-1] != span[ip])) {
				ip++;
      }
      // Steps back so ip points at the first of the three equal values.
      ip -= 2;
      /* Encode and put out length of disjoint part */
      int count = ip - sptr;
      while (count > 0) {
				// Runs are split into chunks of at most 126, so a count fits in 7 bits beside the
				// 0x80 literal flag.
				int todo = (count > 0x7e) ? 0x7e : count;
				count -= todo;
				obuf[op++] = (short) (0x80 | todo);
				while (todo-- > 0)
					obuf[op++] = span[sptr++];
      }
      /* Encode and put out length of matching part */
      sptr = ip;
      // The repeat run starts at ip and extends while values equal cc.
      int cc = span[ip++];
      while (ip < span_size && span[ip] == cc)
				ip++;
      count = ip - sptr;
      while (count > 0) {
				int todo = (count > 0x7e) ? 0x7e : count;
				count -= todo;
				obuf[op++] = (short) (0 | todo);
				obuf[op++] = (short) cc;
      }
    }
    // A zero count ends the row for the decoder.
    obuf[op++] = 0;
    // write the units big-endian, or their low bytes in an 8 bit file, and note the row
    byte [] buf = shortToByte( obuf );
    if( isByte() )
      for( int i=0; i<op; i++ )
        buf [i]= (byte) obuf [i];
    int length = op * p_header.bpc;
    p_stream.seek( p_current_pos );
    p_stream.write( buf, 0, length );
    // Records where this row starts and how many bytes it takes, so close can write the tables.
    p_scan_start_table [z][y] = p_current_pos;
    p_scan_length_table [z][y] = length;
    p_current_pos += length;
	}
  
  void p_putSpan(_verbatim marker, long pos, int length, byte [ ] span) throws IOException {
			p_stream.seek(pos);
			// Never writes more than the array holds.
			p_stream.write(span, 0, Math.min(length, span.length));
	}

  void p_putSpan(_verbatim marker, long pos, int length, short [ ] span) throws IOException {
			p_stream.seek(pos);
			byte[] buf = shortToByte(span);
			// Converts to big-endian bytes, then writes two bytes per sample.
			p_stream.write(buf, 0, 2*Math.min(length, span.length));
	}
 
  /**
   * Reads into a fresh 2*span.length byte buffer at the current position and returns the byte
   * count, or -1.
   */
  int readShort(short [] span) throws IOException {
			byte[] buf = byteToShortAlloc(span);
	  int rval = p_stream.read( buf );
			byteToShort(buf, span);
			return rval;
  }
  /**
   * Writes every sample as two big-endian bytes at the current position.
   */
  void writeShort(short [] span) throws IOException {
			byte[] buf = shortToByte(span);
			p_stream.write(buf, 0, 2*span.length);
    }
  byte[] byteToShortAlloc(short [] span){
			return new byte[2*span.length];
		}
  // big-endian conversion
  void byteToShort(byte[] buf, short [] span){
			for(int sp=0; sp<span.length; sp++)
				span[sp] = (short)(((buf[2*sp] & 0xFF) << 8) | (buf[2*sp+1] & 0xFF));
		}
	/**
	 * Shared output buffer of shortToByte; it only grows, and the next call overwrites it, so
	 * callers write it out first.
	 */
	byte[] bBuf = null;
  // big-endian conversion into a reused buffer
  byte[] shortToByte(short [] span){
			// The returned array may be longer than 2*span.length.
			if(bBuf == null || bBuf.length < span.length*2)
				bBuf = new byte[span.length*2];
			int sp, dp, sLen = span.length;
			for(sp=0, dp=0; sp<sLen; sp++){
				byte b1 = (byte)((span[sp]>>8) & 0xFF);
				byte b0 = (byte)(span[sp] & 0xFF);
				bBuf[dp++] = b1;
				bBuf[dp++] = b0;
			}
			return bBuf;
		}

  // private Members
  //########################################
  // header infos are hold consistent in here
  Header p_header = new Header();

  // tables for RLE decompression
  int [][] p_scan_start_table;
  /**
   * Byte lengths of the encoded rows, indexed like p_scan_start_table, which holds their file
   * offsets.
   */
  int [][] p_scan_length_table;

  // caches for scanline
  // data
  byte [] p_cache_scanline8;
  /**
   * Last row decoded by p_decodeScanline, reused across calls.
   */
  short [] p_cache_scanline16;
  
  // scan-line access methods
  byte [] 		pv_tmp_scanline8;
  /**
   * Scratch row shared by several getSpan, putScanline and encoder overloads.
   */
  short []		pv_tmp_scanline16;
  /**
   * Output buffer of the RLE encoder.
   */
  short []		pv_tmp_2scanline16;
  
  // class interface section
  String     p_filename;         // filename of this file
  /**
   * Set by openRead or openWrite and closed by close.
   */
  RandomAccessFile     p_stream ;          // i/o stream
  // initial position in file
  int        p_current_pos;
  // this is the channel size in pixels: p_header.xres*p_header.yres
  int p_channel_size; 		// only used for verbatims

  /**
   * One of the IoType codes; it stays _none until an open succeeds.
   */
  int p_io_type;

  // constants
  interface IoType {
    static final int _none      = 200; // empty marker
    static final int _read      = 201; // read format
    static final int _write     = 202; // write format
  }
  /**
   * Empty marker types; only their static type matters, to pick an overload.
   */
  interface _verbatim {}
  interface _rle {}
  interface _byte {}
  interface _short {}
  interface ReadType {}
  interface WriteType {}

  // copy the string's bytes into a header field, zero-filled
  void p_setBytes(byte[] field, String s) {
    // getBytes uses the platform default charset; "ab" in a 4-byte field gives 'a', 'b', 0, 0.
    byte [ ] tmp = s.getBytes();
    for( int i=0; i<field.length; i++ )
      field [i] = i<tmp.length ? tmp [i] : 0;
  }

  /**
   * Always checked, unlike the assert statement; it throws Error, which catch (Exception) does not
   * catch.
   */
  final void assert_(boolean b) {
    if(b==false) {
      Error e = new Error("assert failed");
      throw e;
    }
  }
  public static void main(String[] args) {
    // Writes a 400x300 three-channel 8-bit verbatim test image.
    int xres = 400;
    int yres = 300;
    try {
      ImageFileSGI fout = new ImageFileSGI(
        ImageFileSGI.constants.Write,
        "test.sgi",
        xres, yres, 3, 
        ImageFileSGI.constants.Verbatim,            
        ImageFileSGI.constants.Byte);
      
      System.out.println("test.sgi = "+fout);
      // Only the first xres entries are written per row.
      byte buf [] = new byte[2*xres];
      for(int y=0; y<yres; ++y) {
        for(int c=0; c<3; ++c) {
	  System.out.println("writing row "+y+", component "+c);
          for(int x=0; x<xres; ++x) {
            if( c== 0 ) buf [x] = (byte)(255.0f * ((float) x / xres) );
            else if( c== 2 ) buf [x] = (byte)(255.0f * ((float) y / yres) );
            else buf [x] = (byte) 255;
            // Single marker columns and a row stand out against the gradients.
            if( x == 200 && c == 0 ) buf [x] = (byte) 255;
            if( x == 205 && c == 1 ) buf [x] = (byte) 0;
            if( y == 210 && c == 2 ) buf [x] = (byte) 255;
          }
          // Writes channel c of row y; rows of a verbatim file may come in any order.
          fout.putScanline(c, y, buf);
        }
      }
      // close writes the header; without it the file has none.
      fout.close();
    }
    catch(Exception ex) {
	System.err.println(ex);
    }
  }
  /**
   * Leaves the object unopened; outside this package only the other constructors can open it.
   */
  public ImageFileSGI() {
    p_io_type = IoType._none;
    p_current_pos = 0;
    p_channel_size = 0;
    p_filename = null;
  }
  // public constructor
  public ImageFileSGI(ReadType marker, String filename)  throws IOException {
    // The marker is passed as constants.Read, a null whose type selects this constructor.
    p_io_type = IoType._none; 
    p_current_pos = 0; 
    p_channel_size = 0;
    openRead(filename);
  }
  // constructor (default is verbatim, 8bit)
  public ImageFileSGI(WriteType marker, String filename, int xres, int yres, int zres)  throws IOException {
    p_io_type = IoType._none; 
    p_current_pos = 0; 
    p_channel_size = 0;
    openWrite(filename, xres, yres, zres);
  }
  // constructor with content type
  public ImageFileSGI(WriteType marker, String filename, int xres, int yres, int zres, int compType, int bitDepth)  throws IOException {
    p_channel_size = 0; 
    p_current_pos = 0;
    p_io_type = IoType._none;
    openWrite(filename, xres, yres, zres, compType, bitDepth);
  }
}
