package payload;

/**
 * Stand-in for the push back-end client library's registration body for the APIC gateway (the
 * library is not served): the set_tags JSON and the hash of the previously registered token. Only
 * the members that PushAPICClient calls.
 */
public final class SetTagsBody {
    private final String tags;
    private final String lastTokenHash;

    private SetTagsBody(Builder builder) {
        this.tags = builder.tags;
        this.lastTokenHash = builder.lastTokenHash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTags() {
        return tags;
    }

    public String getLastTokenHash() {
        return lastTokenHash;
    }

    public static final class Builder {
        private String tags;
        private String lastTokenHash;

        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder lastTokenHash(String lastTokenHash) {
            this.lastTokenHash = lastTokenHash;
            return this;
        }

        public SetTagsBody build() {
            return new SetTagsBody(this);
        }
    }
}
