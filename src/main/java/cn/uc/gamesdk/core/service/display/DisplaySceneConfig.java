package cn.uc.gamesdk.core.service.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message display scenes whose messages are not bound to a user. These are the scenes shown
 * before any user can be logged in: 101 (initialisation done) and 1 (login start).
 */
public class DisplaySceneConfig {
	private static final List<Integer> SHARED_SCENES;

	static {
		List<Integer> scenes = new ArrayList<Integer>();
		scenes.add(101);
		scenes.add(1);
		SHARED_SCENES = Collections.unmodifiableList(scenes);
	}

	/**
	 * Never null.
	 */
	public static List<Integer> getSharedScenes() {
		return SHARED_SCENES;
	}
}
