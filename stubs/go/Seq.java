// Stand-in for the gomobile runtime class go.Seq (golang.org/x/mobile, not served). touch() would
// load the Go native library; here it loads nothing, so utils.Utils' natives stay unbound.
package go;

/**
 * Unlike gomobile's Seq, this class has no static initialiser that loads gojni.
 */
public class Seq {
    public static void touch() {
    }
}
