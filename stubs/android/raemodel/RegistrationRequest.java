package raemodel;

/**
 * Stand-in for the push back-end client library's registration body (the library is not served):
 * the set_tags JSON and the hash of the previously registered token. Only the members that
 * PushRAEClient calls.
 */
public final class RegistrationRequest {
    private final String tags;
    private final String previousTokenHash;

    private RegistrationRequest(Builder builder) {
        this.tags = builder.tags;
        this.previousTokenHash = builder.previousTokenHash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTags() {
        return tags;
    }

    public String getPreviousTokenHash() {
        return previousTokenHash;
    }

    public static final class Builder {
        private String tags;
        private String previousTokenHash;

        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder previousTokenHash(String previousTokenHash) {
            this.previousTokenHash = previousTokenHash;
            return this;
        }

        public RegistrationRequest build() {
            return new RegistrationRequest(this);
        }
    }
}
