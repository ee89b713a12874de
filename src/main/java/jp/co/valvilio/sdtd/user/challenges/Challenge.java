package jp.co.valvilio.sdtd.user.challenges;

import androidx.annotation.Nullable;

/**
 * A challenge as issued (page id and sealed envelope) with the client's answer to it.
 */
public interface Challenge {

    String pageId();

    String sealedEnvelope();

    @Nullable
    String guess();
}
