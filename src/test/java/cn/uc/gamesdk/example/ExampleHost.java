package cn.uc.gamesdk.example;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.testing.SdkHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An example game host: starts the stand-in server, calls the front with InitSdk pointing at it,
 * then sends the commands named in -Dcommands (comma-separated, e.g. Login,Pay,EnterUserCenter,ExitSdk)
 * and prints each callback that comes back. Run it with
 * {@code mvn -B -q test -Dtest=ExampleHost -Dcommands=InitSdk,Login}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() {
		SdkHarness host = new SdkHarness();
		// The game's own accounts (callback 1) and guest binding (callback 2) are not this example's.
		host.gameAnswers = new SdkCallbackListener<Bundle, Bundle>() {
			@Override
			public Object callback(int id, Object data) {
				return null;
			}
		};
		try {
			for (String name : System.getProperty("commands", "InitSdk").split(",")) {
				// valueOf throws IllegalArgumentException for a name that is not a command; the
				// finally block still stops the server.
				Commands command = Commands.valueOf(name.trim());
				// Counted before invoke, so a callback that arrives during invoke's own pump still
				// counts as this command's answer.
				int before = host.calls.size();
				Bundle result = host.invoke(command, command == Commands.InitSdk ? host.initArgs() : argsFor(command));
				System.out.println(command + " returned " + result);
				// Waits up to 15 s of wall time for at least one new callback.
				host.await(() -> host.calls.size() > before, 15000);
				// The condition never holds, so this only pumps for one more second and records
				// late callbacks before the next command.
				host.await(() -> false, 1000);
			}
		} finally {
			host.close();
		}
	}

	/**
	 * Only Pay and EnterUI get arguments; every other command gets an empty bundle.
	 */
	private static Bundle argsFor(Commands command) {
		Bundle args = new Bundle();
		if (command == Commands.Pay) {
			args.putFloat("amount", 6f);
			args.putString("roleId", "1");
			args.putString("roleName", "player");
			args.putString("roleGrade", "1");
			args.putString("customInfo", "example");
			args.putInt("serverId", 1);
		} else if (command == Commands.EnterUI) {
			args.putString("business", "user_center");
		}
		return args;
	}
}
