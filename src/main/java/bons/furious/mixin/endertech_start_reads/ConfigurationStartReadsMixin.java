/*
 * Wraps Configuration.load so StartReads sees the whole load and each file-system step inside it:
 * the folder mkdirs, the exists and canRead checks, and the FileInputStream construction. Each
 * step hands over its original Operation, leaving the helper to decide whether the real call runs.
 * save is wrapped as well, so StartReads hears about the file after every save attempt.
 */
package bons.furious.mixin.endertech_start_reads;

import bons.furious.patch.endertech_start_reads.StartReads;

import com.endertech.minecraft.forge.configs.Configuration;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.io.File;
import java.io.FileInputStream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Configuration.class, remap = false)
public abstract class ConfigurationStartReadsMixin {

    /**
     * Shadowed backing file of this Configuration; the load and save wrappers hand it to
     * StartReads.
     */
    @Shadow File file;

    @WrapMethod(method = "load")
    private void bons$startRead(Operation<Void> original) {
        StartReads.load(file, original);
    }

    /**
     * With require and allow of one, load must contain exactly one mkdirs call or the mixin fails;
     * the same holds for the exists, canRead and stream-constructor wraps below.
     */
    @WrapOperation(
            method = "load", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Ljava/io/File;mkdirs()Z")
    )
    private boolean bons$startMkdirs(File folder, Operation<Boolean> original) {
        return StartReads.mkdirs(folder, original);
    }

    @WrapOperation(
            method = "load", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Ljava/io/File;exists()Z")
    )
    private boolean bons$startExists(File config, Operation<Boolean> original) {
        return StartReads.exists(config, original);
    }

    @WrapOperation(
            method = "load", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Ljava/io/File;canRead()Z")
    )
    private boolean bons$startCanRead(File config, Operation<Boolean> original) {
        return StartReads.canRead(config, original);
    }

    @WrapOperation(
            method = "load", require = 1, allow = 1,
            at = @At(value = "NEW", target = "(Ljava/io/File;)Ljava/io/FileInputStream;")
    )
    private FileInputStream bons$startOpen(File config, Operation<FileInputStream> original) {
        return StartReads.open(config, original);
    }

    @WrapMethod(method = "save()V")
    private void bons$startSaved(Operation<Void> original) {
        // The finally block reports the save even when the original save throws, and the exception
        // still propagates.
        try {
            original.call();
        } finally {
            StartReads.saved(file);
        }
    }
}
