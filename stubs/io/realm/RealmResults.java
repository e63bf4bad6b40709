// Stand-in for Realm's RealmResults (Realm cannot run on a JVM): the result of a query.
package io.realm;

import java.util.Collection;

public class RealmResults<E> extends RealmList<E> {

    RealmResults(Collection<E> items) {
        // These results can be changed, unlike Realm's read-only results.
        super(items);
    }
}
