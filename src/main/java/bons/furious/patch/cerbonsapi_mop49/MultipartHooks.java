package bons.furious.patch.cerbonsapi_mop49;

import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartAwareEntity;
import com.cerbon.cerbons_api.api.multipart_entities.entity.MultipartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The cerbonsapi_multipart_kind_cache patch: Entity's multipart hooks keep each entity's kind in a
 * byte instead of testing its interfaces on every call.
 */
public final class MultipartHooks {
	private static final String KEY = "cerbonsapi_multipart_kind_cache";

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** While on, a cached kind is trusted; off, the kind is worked out again on every call. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.cerbonsapiMultipartKindCache", "true"));

	/** How many times an entity's kind was worked out. */
	public static long tested;

	private static volatile boolean announced;

	private MultipartHooks() {}

	/** 1 for a plain entity, 2 for a MultipartEntity, 3 for a MultipartAwareEntity; never 0. */
	public static byte kindOf(Object entity) {
		if (enabled && !announced) {
			announced = true;
			LOGGER.info("Bons and Furious: {} applies (multipart entities keep their kind instead of testing it on every call)", KEY);
		}
		tested++;
		if (entity instanceof MultipartAwareEntity) return 3;
		if (entity instanceof MultipartEntity) return 2;
		return 1;
	}
}
