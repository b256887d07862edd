/*
 * Builds Publishers for an upstream on a given scheduler, passing the upstream through the global
 * Hooks instance before wrapping it in a FlowableAdapter. Separately, it loads ServiceProvider
 * implementations once, when the class is first initialised.
 */
package provider;

import collections.Iterables;

import hooks.Hooks;

import scheduling.Scheduler;

import java.util.Collection;
import java.util.ServiceLoader;

import source.Upstream;
import reactive.Publisher;

abstract public class ServiceFactory {

    /**
     * Discovered through ServiceLoader with ServiceProvider's own class loader and copied into an
     * array, so discovery runs once per class load.
     */
    private static final ServiceProvider[] services = (ServiceProvider[]) ((Collection) Iterables.toCollection(Iterables.fromIterator(ServiceLoader.load(ServiceProvider.class,
            ServiceProvider.class.getClassLoader()).iterator()))).toArray(new ServiceProvider[0]);

    public static final Publisher create(Scheduler scheduler, Upstream upstream) {
        Hooks hooks = Hooks.getInstance();
        return new FlowableAdapter(scheduler, hooks.hookUpstream(upstream));
    }
}
