// Stand-in for the tour overlay library's showcase listener (not served by a registry): a = shown, b = dismissed.
package v.a.a.a;

public interface e {
    void a(f displayed);

    void b(f dismissed);
}
