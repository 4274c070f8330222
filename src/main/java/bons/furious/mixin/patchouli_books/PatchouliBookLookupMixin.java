package bons.furious.mixin.patchouli_books;

import bons.furious.patch.patchouli_books.PatchouliBooks;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.util.ItemStackUtil;

/**
 * Routes Patchouli's {@code getBookFromStack} through
 * {@link PatchouliBooks#bookFromStack}, which is handed the original lookup.
 *
 * <p>Breaks only if Patchouli renames {@code getBookFromStack(ItemStack)}.
 */
@Mixin(value = ItemStackUtil.class, priority = 1500, remap = false)
public abstract class PatchouliBookLookupMixin {

    /**
     * WrapMethod wraps the whole method body, so every call to getBookFromStack passes through
     * here before any of Patchouli's own logic runs.
     */
    @WrapMethod(
        method = "getBookFromStack(Lnet/minecraft/world/item/ItemStack;)Lvazkii/patchouli/common/book/Book;",
        remap = false)
    private static Book bons$bookFromStack(ItemStack stack, Operation<Book> original) {
        // The original lookup is passed on without being called here. PatchouliBooks.bookFromStack
        // decides whether and when Patchouli's own lookup runs.
        return PatchouliBooks.bookFromStack(stack, original);
    }
}
