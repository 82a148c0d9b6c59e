/**
 * Helpers shared by the project's pages, on top of the global `bridge` (ui/common/js/bridge.js).
 * call(service, action, args, ok): runs a native service action; a failed one (success false)
 * shows its msg in the page's #msg element, any other result goes to ok.
 */
function $(id) {
	return document.getElementById(id);
}

function val(id) {
	return $(id).value;
}

function say(text) {
	$('msg').textContent = text || '';
}

function call(service, action, args, ok) {
	bridge.exec(service, action, args || {}, function (r) {
		if (ok) {
			ok(r || {});
		}
	}, function (r) {
		say(r && r.msg ? r.msg : '操作失败');
	});
}

/** A server answer passed through by a service: success is code 1. */
function succeeded(r) {
	return r.code === 1 || r.success === true;
}

/** The value of a query parameter of this page's URL. */
function param(name) {
	var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
	return m ? decodeURIComponent(m[1]) : '';
}
