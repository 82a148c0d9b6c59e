package com.tongmo.octopus.api.pub.listener;

import android.os.Bundle;

/**
 * Stand-in for outside code: the host-info provider that a third-party script engine asks for
 * extra information.
 */
public interface CustomInfoGettable {

	Bundle getCustomInfo();
}
