// Stand-in for the tour overlay library's circle shape (not served by a registry): the target's circle plus the
// padding that b sets.
package v.a.a.a.j;

public class a_2 {
    public final v.a.a.a.k.b target;
    public int a;

    public a_2(v.a.a.a.k.b target) {
        this.target = target;
    }

    public void b(int padding) {
        a = padding;
    }
}
