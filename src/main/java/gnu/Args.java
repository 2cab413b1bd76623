package gnu;

import java.util.Hashtable;
import java.util.Vector;

/**
   Command line arguments, checked against a spec: a colon-separated
   list of triples name:type:description.  Name "+" is a required
   positional argument; a name beginning with "-" is an option, and
   type "flg" makes it a flag without a value.
 */
public class Args {

    private String[] m_cmdline;
    private Vector m_required = new Vector();
    private Hashtable m_flags = new Hashtable();

    public Args(final String[] cmdline) {
        m_cmdline = cmdline;
    }

    /** check the command line against the spec; throws the usage line when it does not fit. */
    public void parse(final String spec) throws Exception {
        String[] f = spec.split(":");
        int nrequired = 0;
        Hashtable options = new Hashtable();
        StringBuffer usage = new StringBuffer("usage:");
        for (int i = 0; i + 2 < f.length; i += 3) {
            if (f[i].equals("+")) {
                nrequired++;
                usage.append(" ").append(f[i+2]);
            } else {
                options.put(f[i], f[i+1]);
                usage.append(" [").append(f[i]).append(": ").append(f[i+2]).append("]");
            }
        }
        for (int i = 0; i < m_cmdline.length; i++) {
            String a = m_cmdline[i];
            if (a.startsWith("-") && "flg".equals(options.get(a))) {
                m_flags.put(a, Boolean.TRUE);
            } else if (a.startsWith("-")) {
                throw new Exception(usage.toString());
            } else {
                m_required.addElement(a);
            }
        }
        if (m_required.size() < nrequired) {
            throw new Exception(usage.toString());
        }
    }

    /** the i-th required positional argument. */
    public String getRequiredString(final int i) {
        return (String) m_required.elementAt(i);
    }

    /** Boolean.TRUE when the flag was given, null when not. */
    public Boolean getFlag(final String name) {
        return (Boolean) m_flags.get(name);
    }
}
