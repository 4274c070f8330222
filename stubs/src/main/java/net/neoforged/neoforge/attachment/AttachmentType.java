// Stand-in for NeoForge's AttachmentType: only the members this project calls or its mixins name.
package net.neoforged.neoforge.attachment;

public final class AttachmentType<T> {
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.copyOnDeath = builder.copyOnDeath;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static class Builder<T> {
        private boolean copyOnDeath;

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
