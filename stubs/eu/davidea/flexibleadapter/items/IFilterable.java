// A small working replacement for the list adapter's filterable item type.
package eu.davidea.flexibleadapter.items;

public interface IFilterable {

    // True when the item matches the constraint.
    boolean filter(String constraint);
}
