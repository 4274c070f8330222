package bons.furious.patch.lionfish_models;

import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;

/**
 * Access to the parts kept by a patched model.
 */
public interface PartsHolder {

	/**
	 * Returns the parts last given to bons$setKeptParts.
	 */
	Iterable<AdvancedModelBox> bons$keptParts();

	void bons$setKeptParts(Iterable<AdvancedModelBox> parts);
}
