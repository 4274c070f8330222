/*
 * Adds one WeaponMemo.Memo field to every Item and implements WeaponMemoHolder over it, so code
 * can cast any item to read or replace its memo.
 */
package bons.furious.mixin.bettercombat_c49;

import bons.furious.patch.bettercombat_c49.WeaponMemo;
import bons.furious.patch.bettercombat_c49.WeaponMemoHolder;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Item.class, remap = false)
public abstract class ItemWeaponMemoMixin implements WeaponMemoHolder {

    /**
     * Stays null until bons$bcSetMemo is first called.
     */
    @Unique
    private WeaponMemo.Memo bons$bcWeaponMemo;

    @Override
    public WeaponMemo.Memo bons$bcMemo() {
        return this.bons$bcWeaponMemo;
    }

    @Override
    public void bons$bcSetMemo(WeaponMemo.Memo memo) {
        this.bons$bcWeaponMemo = memo;
    }
}
