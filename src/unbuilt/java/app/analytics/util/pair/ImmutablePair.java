package app.analytics.util.pair;

/**
 * Immutable Pair
 *
 */
public final class ImmutablePair<L,R> extends AbstractPair<L,R>{



    /**
     * Fields are final but hold references, so mutable elements can still change inside the pair.
     */
    public final L left;
    public final R right;

    /**
     * Constructor
     * @param left
     * @param right
     */
    public ImmutablePair(L left, R right) {
        this.left  = left;
        this.right = right;
    }


    @Override
    public L getLeft() {
        return left;
    }

    @Override
    public R getRight() {
        return right;
    }

    /**
     * Throws {@link UnsupportedOperationException}.
     * <p>
     * This pair is immutable, so this operation is not supported.
     * </p>
     *
     * @param value  the value to set
     * @return never
     * @throws UnsupportedOperationException
     */
    @Override
    public R setValue(final R value) {
        // Rejected for every value because both fields are final and cannot be reassigned.
        throw new UnsupportedOperationException();
    }
}
