package bons.furious.patch.vanilla_entity;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collector;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * A stream whose real stream is built only when an operation needs it. The match operations go
 * through {@link #anyLoop} and {@link #allLoop}, so a subclass can answer them without building;
 * every other operation is passed to {@link #build()}.
 */
public abstract class DeferredStream<T> implements Stream<T> {

	protected DeferredStream() {}

	/** The real stream, built on demand. */
	protected abstract Stream<T> build();

	/** Whether any element matches; by default asks the real stream. */
	protected boolean anyLoop(Predicate<? super T> predicate) {
		return build().anyMatch(predicate);
	}

	/** Whether every element matches; by default asks the real stream. */
	protected boolean allLoop(Predicate<? super T> predicate) {
		return build().allMatch(predicate);
	}

	@Override
	public boolean anyMatch(Predicate<? super T> predicate) {
		return anyLoop(predicate);
	}

	@Override
	public boolean allMatch(Predicate<? super T> predicate) {
		return allLoop(predicate);
	}

	@Override
	public boolean noneMatch(Predicate<? super T> predicate) {
		return !anyLoop(predicate);
	}

	@Override
	public Stream<T> filter(Predicate<? super T> predicate) {
		return build().filter(predicate);
	}

	@Override
	public <R> Stream<R> map(Function<? super T, ? extends R> mapper) {
		return build().map(mapper);
	}

	@Override
	public IntStream mapToInt(ToIntFunction<? super T> mapper) {
		return build().mapToInt(mapper);
	}

	@Override
	public LongStream mapToLong(ToLongFunction<? super T> mapper) {
		return build().mapToLong(mapper);
	}

	@Override
	public DoubleStream mapToDouble(ToDoubleFunction<? super T> mapper) {
		return build().mapToDouble(mapper);
	}

	@Override
	public <R> Stream<R> flatMap(Function<? super T, ? extends Stream<? extends R>> mapper) {
		return build().flatMap(mapper);
	}

	@Override
	public IntStream flatMapToInt(Function<? super T, ? extends IntStream> mapper) {
		return build().flatMapToInt(mapper);
	}

	@Override
	public LongStream flatMapToLong(Function<? super T, ? extends LongStream> mapper) {
		return build().flatMapToLong(mapper);
	}

	@Override
	public DoubleStream flatMapToDouble(Function<? super T, ? extends DoubleStream> mapper) {
		return build().flatMapToDouble(mapper);
	}

	@Override
	public Stream<T> distinct() {
		return build().distinct();
	}

	@Override
	public Stream<T> sorted() {
		return build().sorted();
	}

	@Override
	public Stream<T> sorted(Comparator<? super T> comparator) {
		return build().sorted(comparator);
	}

	@Override
	public Stream<T> peek(Consumer<? super T> action) {
		return build().peek(action);
	}

	@Override
	public Stream<T> limit(long maxSize) {
		return build().limit(maxSize);
	}

	@Override
	public Stream<T> skip(long n) {
		return build().skip(n);
	}

	@Override
	public void forEach(Consumer<? super T> action) {
		build().forEach(action);
	}

	@Override
	public void forEachOrdered(Consumer<? super T> action) {
		build().forEachOrdered(action);
	}

	@Override
	public Object[] toArray() {
		return build().toArray();
	}

	@Override
	public <A> A[] toArray(IntFunction<A[]> generator) {
		return build().toArray(generator);
	}

	@Override
	public T reduce(T identity, BinaryOperator<T> accumulator) {
		return build().reduce(identity, accumulator);
	}

	@Override
	public Optional<T> reduce(BinaryOperator<T> accumulator) {
		return build().reduce(accumulator);
	}

	@Override
	public <U> U reduce(U identity, BiFunction<U, ? super T, U> accumulator, BinaryOperator<U> combiner) {
		return build().reduce(identity, accumulator, combiner);
	}

	@Override
	public <R> R collect(Supplier<R> supplier, BiConsumer<R, ? super T> accumulator, BiConsumer<R, R> combiner) {
		return build().collect(supplier, accumulator, combiner);
	}

	@Override
	public <R, A> R collect(Collector<? super T, A, R> collector) {
		return build().collect(collector);
	}

	@Override
	public Optional<T> min(Comparator<? super T> comparator) {
		return build().min(comparator);
	}

	@Override
	public Optional<T> max(Comparator<? super T> comparator) {
		return build().max(comparator);
	}

	@Override
	public long count() {
		return build().count();
	}

	@Override
	public Optional<T> findFirst() {
		return build().findFirst();
	}

	@Override
	public Optional<T> findAny() {
		return build().findAny();
	}

	@Override
	public Iterator<T> iterator() {
		return build().iterator();
	}

	@Override
	public Spliterator<T> spliterator() {
		return build().spliterator();
	}

	@Override
	public boolean isParallel() {
		return build().isParallel();
	}

	@Override
	public Stream<T> sequential() {
		return build().sequential();
	}

	@Override
	public Stream<T> parallel() {
		return build().parallel();
	}

	@Override
	public Stream<T> unordered() {
		return build().unordered();
	}

	@Override
	public Stream<T> onClose(Runnable closeHandler) {
		return build().onClose(closeHandler);
	}

	@Override
	public void close() {
		build().close();
	}
}
