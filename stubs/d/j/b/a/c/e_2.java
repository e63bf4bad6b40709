// Stand-in for the USB mass storage library's file (package d.j.b.a.c, libaums' UsbFile; no registry
// serves it): a file or folder on a USB drive, with only the members the app calls.
package d.j.b.a.c;

public interface e_2 {
    /** isDirectory */
    boolean c();

    /** isRoot */
    boolean d();

    /** lastModified (ms) */
    long g();

    String getName();

    long getLength();
}
