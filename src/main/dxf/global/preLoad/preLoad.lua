-- global.preLoad.preLoad: run once when the engine starts (DXFrameController.preLoad), before any
-- screen. Sets up the globals the screens share.

-- gi.root is the running root canvas; Java calls gi.root.showMenu(true) (upward flick at the
-- bottom edge) and gi.root.captureShowScreen(screenNo, code) (a push notification tap).
gi = gi or {}

-- The items the app shows: code as the data server knows it, its name, and index for an index.
gi.items = {
	{ code = "100010", name = "Alpha Industries" },
	{ code = "100020", name = "Beta Holdings" },
	{ code = "001", name = "Composite Index", index = true },
}

function gi.findItem(code)
	for _, item in ipairs(gi.items) do
		if item.code == code then return item end
	end
	return nil
end
