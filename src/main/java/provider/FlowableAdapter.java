/*
 * Adapts an Upstream into a Publisher: each subscriber receives a new ScheduledSubscription that
 * ties it to the shared scheduler and upstream, so nothing is shared between subscriptions except
 * those two references.
 */
package provider;

import scheduling.Scheduler;
import source.Upstream;
import reactive.Publisher;
import reactive.Subscriber;

final class FlowableAdapter implements Publisher {
    private final Scheduler scheduler;
    private final Upstream upstream;

    public FlowableAdapter(Scheduler scheduler, Upstream upstream) {
        this.scheduler = scheduler;
        this.upstream = upstream;
    }
  
    @Override
    public void subscribe(Subscriber observer) {
        observer.onSubscribe(new ScheduledSubscription(scheduler, observer, upstream));
    }
}
