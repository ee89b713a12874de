package jp.co.valvilio.sdtd.user.challenges;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;

/**
 * Fetches and solves the anti-bot challenge that a password token request carries.
 */
public interface ChallengeService {

    /**
     * Blocks on the network; null when no challenge could be solved.
     */
    @Nullable
    @WorkerThread
    Challenge challenge() throws IOException;
}
