/** Counts up to count, one more every n steps: how many rows to show so far. */
public final class Stepper {

    private final int count;
    private final int n;
    private int ticks;

    public Stepper(int count, int n) {
        this.count = count;
        this.n = n;
    }

    public byte step() {
        if (ticks < count * n) {
            ticks++;
        }
        return (byte) ((ticks + n - 1) / n);
    }
}
