package eu.davidea.flexibleadapter.items;

/**
 * Java runs this constructor before any subclass constructor body, so a subclass can still
 * override the hidden and selectable values set here.
 */
public abstract class AbstractHeaderItem<VH extends eu.davidea.viewholders.FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH> {

    public AbstractHeaderItem() {
        setHidden(true);
        setSelectable(false);
    }

}
