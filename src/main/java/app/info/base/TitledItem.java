/*
 * Lets callers read a title and reach the BaseItem behind it.
 */
package app.info.base;

public interface TitledItem {

	public abstract BaseItem asItem();

	public abstract String getTitle();

}
