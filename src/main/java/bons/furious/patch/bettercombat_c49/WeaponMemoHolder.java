package bons.furious.patch.bettercombat_c49;

/** The item's own memo slot. */
public interface WeaponMemoHolder {
	/**
	 * A null memo counts as empty; WeaponMemo.attributes then derives and stores one.
	 */
	WeaponMemo.Memo bons$bcMemo();
	void bons$bcSetMemo(WeaponMemo.Memo memo);
}
