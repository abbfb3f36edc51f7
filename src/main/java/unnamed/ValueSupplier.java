package unnamed;

interface ValueSupplier<T> {
    T get();
}
