// Stand-in for the VR renderer library's barrel distortion options (see d.b.a.a_2).
package d.b.a.i;

public class a_2 {
    private boolean enabled;
    private float scale = 1f;

    public a_2 a(boolean defaultEnabled) {
        enabled = defaultEnabled;
        return this;
    }

    public a_2 a(float scale) {
        this.scale = scale;
        return this;
    }
}
