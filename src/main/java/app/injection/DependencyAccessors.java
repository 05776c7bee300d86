/*
 * Static helpers that look up dependencies in a Firebase ComponentContainer, wrapping a plain
 * class in Qualified.unqualified where needed. Depending on the helper, the caller gets the
 * instance itself, a set, a Deferred or a Provider.
 */
package app.injection;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class DependencyAccessors {
    // Gets an optional dependency in the component container, or null if no provider exists.
    public static <T> T getOptionalDependency(ComponentContainer componentContainer, Qualified<T> qualifiedT){
        Provider<T> tProvider = componentContainer.getProvider(qualifiedT);
        return tProvider == null ? null : tProvider.get();
    }
    // Gets a required dependency in the component container. Unqualified.
    public static <T> T getDependency(ComponentContainer componentContainer, Class<T> clazz){
        return componentContainer.get(Qualified.unqualified(clazz));
    }

    /**
     * A Deferred lets a caller react once the dependency becomes available, rather than needing it
     * at call time.
     */
    public static <T> Deferred<T> getDeferredDependency(ComponentContainer componentContainer, Class<T> clazz){
        return componentContainer.getDeferred(Qualified.unqualified(clazz));
    }

    public static <T> Provider<T> getProviderDependency(ComponentContainer componentContainer, Class<T> clazz){
        return componentContainer.getProvider(Qualified.unqualified(clazz));
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<T> getSetDependencyByQualifier(ComponentContainer componentContainer, Qualified<?> qualifier){
        // Resolves the set at once. The cast to Set<T> is not checked at run time, so T must match
        // what was registered under the qualifier.
        return (Set<T>) componentContainer.setOfProvider(qualifier).get();
    }

    public static <T> Set<T> getSetDependency(ComponentContainer componentContainer, Class<T> clazz){
        return componentContainer.setOf(Qualified.unqualified(clazz));
    }

    /**
     * Unlike getSetDependency, the set is only resolved when get() is called on the returned
     * Provider.
     */
    public static <T> Provider<Set<T>> getSetProviderDependency(ComponentContainer componentContainer, Class<T> clazz){
        return componentContainer.setOfProvider(Qualified.unqualified(clazz));
    }
}
