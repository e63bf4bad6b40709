// Stand-in for Realm's RealmList (Realm cannot run on a JVM): a list that can be queried.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    RealmList(Collection<E> items) {
        super(items);
    }

    public RealmQuery<E> where() {
        // Works on an unmanaged list too, unlike Realm, which throws UnsupportedOperationException
        // there.
        return new RealmQuery<>(this);
    }
}
