// Stand-in for the protector runtime's hidden static initialisers (lsstubpro0.hidden.Hidden0, outside
// code, not served). They do nothing here.
package lsstubpro0.hidden;

public class Hidden0 {
    public static void special_clinit_4_00(Class<?> cls) {
    }

    public static void special_clinit_5_00(Class<?> cls) {
    }
}
