// Stand-in for DataFixerUpper: only what the mod calls. Data form: plain Java trees (Map<String,Object>, List, String, Number, Boolean).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> map);

    public abstract A decode(Map<String, Object> map);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
        return new MapCodec<>() {
            public void encode(A value, Map<String, Object> map) { encoder.accept(value, map); }
            public A decode(Map<String, Object> map) { return decoder.apply(map); }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return of((v, map) -> { }, map -> value.get());
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((v, map) -> encode(from.apply(v), map), map -> to.apply(decode(map)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        // Data that is not a map fails with a ClassCastException here, where the library returns
        // an error result.
        return Codec.of(v -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(v, map);
            return map;
        }, data -> decode((Map<String, Object>) data));
    }
}
