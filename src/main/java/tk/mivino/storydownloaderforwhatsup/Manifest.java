/*
 * Holds one custom permission name as a string constant under the nested permission class.
 */
package tk.mivino.storydownloaderforwhatsup;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "tk.mivino.storydownloaderforwhatsupbusiness.permission.C2D_MESSAGE";
    }
}
