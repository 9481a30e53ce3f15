// Stand-in for the protector runtime's native registrar (lsstubpro0.a_2, outside code, not served).
// It loads and registers nothing: the native members of the classes passed in stay unbound.
package lsstubpro0;

public class a_2 {
    public static void registerNativesForClass(int index, Class<?> cls) {
    }
}
