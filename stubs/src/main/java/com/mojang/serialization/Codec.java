// Stand-in for DataFixerUpper: only what the mod calls. Data form: plain Java trees (Map<String,Object>, List, String, Number, Boolean).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Failures surface as thrown runtime exceptions rather than the error results the library's
     * codecs return.
     */
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<? super A, Object> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            public Object encode(A value) { return encoder.apply(value); }
            public A decode(Object data) { return decoder.apply(data); }
        };
    }

    Codec<String> STRING = of(v -> v, d -> (String) d);
    Codec<Boolean> BOOL = of(v -> v, d -> (Boolean) d);
    Codec<Integer> INT = of(v -> v, d -> ((Number) d).intValue());
    Codec<Long> LONG = of(v -> v, d -> ((Number) d).longValue());

    static Codec<Integer> intRange(int min, int max) {
        return INT.xmap(v -> {
            if (v < min || v > max) throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            return v;
        }, v -> v);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put((String) keys.encode(k), values.encode(v)));
            return out;
        }, data -> {
            Map<K, V> out = new LinkedHashMap<>();
            ((Map<?, ?>) data).forEach((k, v) -> out.put(keys.decode(k), values.decode(v)));
            return out;
        });
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return of(primary::encode, data -> {
            try {
                return primary.decode(data);
            } catch (RuntimeException e) {
                return alternative.decode(data);
            }
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::encode).toList(), data -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) data) out.add(decode(o));
            return out;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(v -> encode(from.apply(v)), d -> to.apply(decode(d)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, map) -> map.put(name, encode(v)), map -> {
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name);
            return decode(map.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((v, map) -> v.ifPresent(x -> map.put(name, encode(x))),
                map -> map.containsKey(name) ? Optional.of(decode(map.get(name))) : Optional.empty());
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        // Always writes the field, even for the fallback; the library leaves it out when the value
        // equals the fallback.
        return optionalFieldOf(name).xmap(o -> o.orElse(fallback), v -> Optional.of(v));
    }
}
