// Stand-in for Forge's event bus (not the real one): delivers an event to the listeners of its type.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<>();

    public <T> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), listener));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void post(Object event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type().isInstance(event)) ((Consumer) listener.consumer()).accept(event);
        }
    }

    public boolean hasListener(Class<?> type) { return listeners.stream().anyMatch(listener -> listener.type() == type); }

    private record Listener(Class<?> type, Consumer<?> consumer) {
    }
}
