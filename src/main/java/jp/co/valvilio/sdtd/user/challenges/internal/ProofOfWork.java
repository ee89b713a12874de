package jp.co.valvilio.sdtd.user.challenges.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * Solves the proof-of-work challenge: find a guess such that SHA-256 of (key + guess), in UTF-8,
 * has a zero bit wherever the mask (hex, compared from the first byte of the digest on) has a one.
 * Guesses are the decimal numbers counting up from the seed (0 without one). A server checks an
 * answer with a single hash.
 */
public final class ProofOfWork {

    private ProofOfWork() {
    }

    /**
     * Blocks until a guess is found, or throws once the timeout has passed, with the number of
     * guesses tried.
     */
    @NonNull
    public static Result solve(@NonNull String key, @NonNull String mask, @Nullable Long seed,
                               int timeout, @NonNull TimeUnit unit) throws TimeoutStatsException {
        final byte[] maskBytes = hex(mask);
        final MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        final long start = System.nanoTime();
        final long deadline = start + unit.toNanos(timeout);
        long candidate = seed == null ? 0L : seed;
        long attempts = 0;
        while (true) {
            String guess = String.valueOf(candidate);
            attempts++;
            byte[] digest = sha256.digest((key + guess).getBytes(StandardCharsets.UTF_8));
            if (matches(digest, maskBytes)) {
                long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                return new Result(guess, attempts * 1000 / Math.max(elapsedMillis, 1), elapsedMillis);
            }
            // The clock is read every 1024 guesses only.
            if ((attempts & 1023) == 0 && System.nanoTime() >= deadline) {
                throw new TimeoutStatsException(attempts);
            }
            candidate++;
        }
    }

    private static boolean matches(byte[] digest, byte[] mask) {
        for (int i = 0; i < mask.length && i < digest.length; i++) {
            if ((digest[i] & mask[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The guess found, the guesses tried per second and the time taken.
     */
    public static final class Result {
        private final String guess;
        private final long attemptsPerSecond;
        private final long elapsedMillis;

        Result(String guess, long attemptsPerSecond, long elapsedMillis) {
            this.guess = guess;
            this.attemptsPerSecond = attemptsPerSecond;
            this.elapsedMillis = elapsedMillis;
        }

        public String guess() {
            return guess;
        }

        public long attemptsPerSecond() {
            return attemptsPerSecond;
        }

        public long elapsedMillis() {
            return elapsedMillis;
        }
    }
}
