/*
 * Lets an implementing object carry an int tag id, read and written through two same-named
 * overloads.
 */
package bons.furious.patch.tag_ids;

public interface TagIdCarrier {
	int bons$tagId();

	void bons$tagId(int id);
}
