// Part of the stand-in for the group server's SDK (not available): one page of a server list.
package sdk.api.social;

import java.util.ArrayList;

public class PagedList<T> {

    /** How many items were sent so far, and how many there are. */
    public int loaded;
    public int total;
    public ArrayList<T> items = new ArrayList<>();
}
