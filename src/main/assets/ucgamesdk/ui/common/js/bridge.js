/**
 * The page side of the SDK's web bridge: the global `bridge`.
 *
 * Page -> native: bridge.exec(service, action, args, success, fail) sends
 *   prompt('{"service":..,"action":..,"callbackId":..,"args":{..}}', 'bridge_exec:').
 *   The prompt answers with the result JSON at once (synchronous actions and errors),
 *   or with "" when the result comes later through bridge.callbackFromNative.
 * Native -> page: bridge.callbackFromNative(callbackId, result),
 *   bridge.fireDocumentEvent(name, data) and bridge.require('bridge/channel').onDestroy.fire().
 * A result is {status, message, keepCallback}: status 1 (OK) carries the message, status 0
 * (NO_RESULT) carries none. An OK message with success === false goes to `fail`, any other to
 * `success`. The callback stays registered while keepCallback is true.
 */
(function (window, document) {
	var STATUS_OK = 1;
	var callbacks = {};
	var nextId = 1;

	function createChannel() {
		var handlers = [];
		return {
			subscribe: function (fn) {
				handlers.push(fn);
			},
			unsubscribe: function (fn) {
				var i = handlers.indexOf(fn);
				if (i >= 0) {
					handlers.splice(i, 1);
				}
			},
			fire: function () {
				var args = arguments;
				handlers.slice().forEach(function (fn) {
					fn.apply(null, args);
				});
			}
		};
	}

	var modules = {
		'bridge/channel': {
			create: createChannel,
			onDestroy: createChannel()
		}
	};

	var bridge = {
		require: function (name) {
			return modules[name];
		},

		exec: function (service, action, args, success, fail) {
			var callbackId = service + nextId++;
			callbacks[callbackId] = { success: success, fail: fail };
			var message = JSON.stringify({
				service: service,
				action: action,
				callbackId: callbackId,
				args: args || {}
			});
			var answer = window.prompt(message, 'bridge_exec:');
			if (answer) {
				bridge.callbackFromNative(callbackId, JSON.parse(answer));
			}
		},

		callbackFromNative: function (callbackId, result) {
			var callback = callbacks[callbackId];
			if (!callback) {
				return;
			}
			if (!result.keepCallback) {
				delete callbacks[callbackId];
			}
			if (result.status === STATUS_OK) {
				var message = result.message;
				var fn = (message && message.success === false) ? callback.fail : callback.success;
				if (typeof fn === 'function') {
					fn(message);
				}
			}
		},

		fireDocumentEvent: function (name, data) {
			var event = document.createEvent('Events');
			event.initEvent(name, false, false);
			if (data) {
				for (var key in data) {
					if (data.hasOwnProperty(key)) {
						event[key] = data[key];
					}
				}
			}
			document.dispatchEvent(event);
		}
	};

	window.bridge = bridge;
})(window, document);
