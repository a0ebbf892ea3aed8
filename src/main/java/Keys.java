/**
 * The phone keys that are down, as the bits MainMenu tests: 1 up, 2 down, 4 left, 8 right, 512 the
 * 5 key, 65536 fire, 131072 back, 262144 confirm. The Game canvas sets and removes them.
 */
public final class Keys {

    static volatile int down;

    public static boolean isPressed(int mask) {
        return (down & mask) != 0;
    }

    /** Forgets what is down, so one press acts once even while the key stays down. */
    public static void clear() {
        down = 0;
    }
}
