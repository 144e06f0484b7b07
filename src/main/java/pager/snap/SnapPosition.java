/*
 * Declares how a page's snap offset is computed from six integer inputs. Start is a singleton
 * implementation that ignores them, always returns 0 and prints as "Start".
 */
package pager.snap;

public interface SnapPosition {
    int computeOffset(int i, int i2, int i3, int i4, int i5, int i6);

    public final class Start implements SnapPosition {
        public static final Start INSTANCE = new Start();

        private Start() {
        }

        @Override
        public int computeOffset(int i, int i2, int i3, int i4, int i5, int i6) {
            return 0;
        }

        @Override
        public String toString() {
            return "Start";
        }
    }
}
