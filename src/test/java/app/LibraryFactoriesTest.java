/*
 * Checks helper factories against real library objects. DependencyAccessors is run against a
 * Firebase ComponentRuntime that provides one String value and two Integer set members. The test
 * covers each kind of lookup, both when a provider exists and when none does. It also checks that
 * a new resources loader has no providers and that the StringJoiner factory follows
 * java.util.StringJoiner.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.injection.DependencyAccessors;
import app.resources.ResourcesLoaderFactory;
import app.text.StringJoinerFactory;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Qualified;

import java.util.Collections;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.welveto.simpletapmetronome.AppTest;

public class LibraryFactoriesTest extends AppTest {

    /**
     * Runnable::run runs callbacks on the calling thread. There are no registrars, only three
     * components: a String "tempo" and the set members 1 and 2.
     */
    private final ComponentRuntime runtime = new ComponentRuntime(Runnable::run,
            Collections.<ComponentRegistrar>emptyList(),
            Component.of("tempo", String.class), Component.intoSet(1, Integer.class), Component.intoSet(2, Integer.class));

    @Test
    public void dependencyAccessorsLookUpEachKind() {
        assertEquals("tempo", DependencyAccessors.getDependency(runtime, String.class));
        assertEquals("tempo", DependencyAccessors.getOptionalDependency(runtime, Qualified.unqualified(String.class)));
        assertEquals("tempo", DependencyAccessors.getProviderDependency(runtime, String.class).get());
        AtomicReference<String> deferred = new AtomicReference<>();
        // The assertion that follows relies on whenAvailable running the callback at once, since
        // "tempo" is already provided.
        DependencyAccessors.getDeferredDependency(runtime, String.class).whenAvailable(p -> deferred.set(p.get()));
        assertEquals("tempo", deferred.get());

        // Both intoSet components end up in one Set<Integer>, reached by class, through a provider
        // and by qualifier.
        Set<Integer> expected = Set.of(1, 2);
        assertEquals(expected, DependencyAccessors.getSetDependency(runtime, Integer.class));
        assertEquals(expected, DependencyAccessors.getSetProviderDependency(runtime, Integer.class).get());
        assertEquals(expected, DependencyAccessors.<Integer>getSetDependencyByQualifier(runtime, Qualified.unqualified(Integer.class)));
    }

    @Test
    public void dependencyAccessorsWithoutProvider() {
        // Long has no component: the optional and provider lookups give null, and the set lookup
        // gives an empty set instead of failing.
        assertNull(DependencyAccessors.getOptionalDependency(runtime, Qualified.unqualified(Long.class)));
        assertNull(DependencyAccessors.getProviderDependency(runtime, Long.class));
        assertTrue(DependencyAccessors.getSetDependency(runtime, Long.class).isEmpty());
    }

    @Test
    public void resourcesLoaderStartsWithoutProviders() {
        assertTrue(ResourcesLoaderFactory.createResourcesLoader().getProviders().isEmpty());
    }

    @Test
    public void stringJoinerJoinsBetweenPrefixAndSuffix() {
        StringJoiner joiner = StringJoinerFactory.createStringJoiner(", ", "[", "]");
        // With nothing added, the result is just the prefix followed by the suffix.
        assertEquals("[]", joiner.toString());
        assertEquals("[0, 1]", joiner.add("0").add("1").toString());
        // A null delimiter is rejected when the joiner is created, not later in toString.
        assertThrows(NullPointerException.class, () -> StringJoinerFactory.createStringJoiner(null, "[", "]"));
    }
}
