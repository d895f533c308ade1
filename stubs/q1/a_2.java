// Stand-in for the install referrer client: only the type of a field that nothing uses.
package q1;

public class a_2 {
}
