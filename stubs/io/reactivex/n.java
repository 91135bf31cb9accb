// Stand-in: RxJava 2's Observable under the short name that the shrunk build gives it. It wraps a
// source and hands each call on to the served io.reactivex.Observable.
package io.reactivex;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class n<T> extends Observable<T> {
    private final ObservableSource<T> source;

    public n(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** compose */
    public <R> n<R> a(ObservableTransformer<? super T, ? extends R> transformer) {
        return new n<>(compose(transformer));
    }

    /** map */
    public <R> n<R> a(Function<? super T, ? extends R> mapper) {
        return new n<>(map(mapper));
    }

    /** subscribe(onNext, onError) */
    public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return subscribe(onNext, onError);
    }

    /** subscribe() */
    public Disposable i() {
        return subscribe();
    }
}
