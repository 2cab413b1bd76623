package IF;

import GR.G2;

import java.io.PrintWriter;

/** A way to write out very simple postscript pictures.
If you need a graphics file to convert into other formats, a simple thing to do is to 
write a very simple postscript file, and let conversion utilities
convert the postscript into other formats.

This only includes the simplest functions for general graphics:
lines, paths and text.

example of use:
<pre>
    PrintWriter pw. pw.open;
    pslib ps = new pslib(128, 128, 7, 4, true);
    pslib.psheader(pw);
    pslib.abbrevs(pw);
    pslib.linewidth(pw,0.05f);
    pslib.newpath(pw);
    ps.wmoveto(pw,33,1); ps.wlineto(pw,55,1);
    pslib.closepathstroke(pw);
    ps.wmoveto(pw,33,2); ps.wlineto(pw,55,2);
    pslib.closepathstroke(pw);
    pw.close();
</pre>
*/

public final class pslib
{
    float _xoff, _yoff, _scale, _ymax;
    G2.bbox _pwin, _dwin;
    boolean _yflip;
 
    /** Determine the correspondence between the data coordinates
    we write, and real postscript coordinates. */
    void setup(G2.bbox datawin, G2.bbox pswin)
    {
        float xscale = (pswin.xmax - pswin.xmin)/(datawin.xmax - datawin.xmin);
        float yscale = (pswin.ymax - pswin.ymin)/(datawin.ymax - datawin.ymin);
        float smin = Math.min(xscale, yscale);
        _scale = smin;
        _xoff = pswin.xmin - _scale*datawin.xmin;
        _yoff = pswin.ymin - _scale*datawin.ymin;
        _pwin = pswin;
        _dwin = datawin;
        _ymax = pswin.ymax;
    }
 
    /** write the postscript header, selecting a small Courier font. */
    public static void psheader(PrintWriter fout)
    {
        fout.println("%!");
        fout.println("/Courier findfont 6 scalefont setfont");
    }
    /** define short abbreviations for common postscript operators. */
    public static void abbrevs(PrintWriter fout)
    {
        fout.println("/inches { 72 mul } def");
        fout.println("/m { moveto } bind def");
        fout.println("/np { newpath } bind def");
        fout.println("/nm { newpath moveto } bind def");
        fout.println("/l { lineto } bind def");
        fout.println("/s { closepath stroke } bind def");
        fout.println("/S { stroke } bind def");
        fout.println("/g { setgray } bind def");
        fout.println("/G { setgray } bind def");
        fout.println("/F { fill } bind def");
        fout.println("/f { closepath fill } bind def");
        fout.println("/B { gsave fill grestore } bind def");
        fout.println("/b { gsave closepath fill grestore } bind def");
        fout.println("/h { closepath } bind def");
        fout.println("/w { setlinewidth } bind def");
        fout.println("/cp { closepath } bind def");
        fout.println("/t { show } bind def");
        fout.println("/tr { translate } bind def");
        fout.println("/sc { scale } bind def");
        fout.println("/ro { rotate } bind def");
        fout.println("/gs { gsave } bind def");
        fout.println("/gr { grestore } bind def");
    }
    /** select the named font at the given size. */
    public static void setfont(PrintWriter fout, String font, float size)
    { fout.println("/" + font + " findfont " + size + " scalefont setfont"); }

    /** set the width for subsequent lines. */
    public static final void linewidth(PrintWriter fout, float width)
    { fout.print(width); fout.print(" "); fout.println("w"); }

    /** start a new path. useful if a path has been closed, but a new thing is going to be drawn with same linewidth. */
    public static final void newpath(PrintWriter fout)
    { fout.println("np"); }
    
    /* moveto call in the coordinate system of the plot.
    the transformation is done here rather than with a postscript matrix.
    with yflip, the data origin is taken to be at the top left. */
    public final void wmoveto(PrintWriter fout, float x, float y)
    {
        x = _xoff + _scale*x;
        if (_yflip) {
            y = _ymax + _scale * _dwin.ymin - _scale* (y);
        } else {
            y = _yoff + _scale*y;
        }
        fout.print(x);fout.print(" ");fout.print(y); fout.print(" "); fout.println("m");
    }
    /** moveto call straight in the coordinates we want in the eps picture. */
    public static final void moveto(PrintWriter fout, float x, float y)
    { fout.print(x); fout.print(" "); fout.print(y); fout.print(" "); fout.println("m"); }
    
    /* lineto call in the coordinate system of the plot.
    the transformation is done here rather than with a postscript matrix.
    with yflip, the data origin is taken to be at the top left. */
    public final void wlineto(PrintWriter fout, float x, float y)
    {
        x = _xoff + _scale*x;
        if (_yflip) {
            y = _ymax + _scale * _dwin.ymin - _scale * y;
        } else {
            y = _yoff + _scale * y;
        }
        fout.print(x); fout.print(" "); fout.print(y); fout.print(" "); fout.println("l");
    }
    /** lineto called with postscript coordinates. afterwards, one can
    call closepathstroke, or stroke. */
    public static final void lineto(PrintWriter fout, float x, float y)
    { fout.print(x); fout.print(" "); fout.print(y); fout.print(" "); fout.println("l"); }
    /* Equivalent to closepath followed by stroke */
    public static final void closepathstroke(PrintWriter fout) { fout.println("s"); }
    /* Stroke the current path without closing it */
    public static final void stroke(PrintWriter fout) { fout.println("S"); }
    /* Add a line from the current point to the starting point of the current subpath */
    public static final void closepath(PrintWriter fout) { fout.println("h"); }
    public static final void show(PrintWriter fout, String msg)
    { fout.println("(" + msg + ") t"); 
    }

    /** map the data window onto the postscript window */
    public pslib(G2.bbox datawin, G2.bbox pswin, boolean yflip)
    {
        _yflip = yflip;
        setup(datawin, pswin);
    }
    /** map a dxres by dyres data area onto a plotxsize by plotysize inch area,
    with a one inch margin, at 72 postscript units per inch. */
    public pslib(int dxres, int dyres, float plotxsize, float plotysize, boolean yflip)
    {
        _yflip = yflip;
        G2.bbox datawin = new G2.bbox(0f, dxres-1, 0f, dyres-1);
        G2.bbox pswin = new G2.bbox(
            72f, 72+72*plotxsize, 72f, 72+72*plotysize);
        setup(datawin, pswin);
    }
}
