-- rscreen.rootMandiri.dxMain: the root canvas of the main screen. UI.newCanvas calls the function
-- this module returns with the root layout (DXFrame) and gets the canvas table, which takes the
-- activity's events. The screen shows one item (name and code); a menu lists the items.

local TITLE_H = 48
local ROW_H = 44

return function(root, flag)
	local canvas = { root = root, item = gi.items[1], paused = false, orientation = 1 }

	canvas.title = UI.newTextView({ pid = root, textSize = 20, textColor = { red = 255, green = 255, blue = 255 },
		backColor = { red = 20, green = 60, blue = 120 } })
	canvas.title:setText("MOST")
	canvas.itemName = UI.newTextView({ pid = root, textSize = 18, align = 4, textColor = { red = 0, green = 0, blue = 0 } })

	-- The menu: one button per item, over the screen until an item is chosen.
	canvas.menu = UI.newLayout({ pid = root, visible = false, backColor = { red = 230, green = 230, blue = 230 } })
	canvas.menuButtons = {}
	for i, item in ipairs(gi.items) do
		local button = UI.newButton({ pid = canvas.menu, textSize = 16 })
		button:setText(item.name)
		button:addEventListener(102, function()
			canvas.showItem(item)
			canvas.showMenu(false)
		end)
		canvas.menuButtons[i] = button
	end

	function canvas.showItem(item)
		canvas.item = item
		canvas.itemName:setText(item.name .. " (" .. item.code .. ")")
	end

	-- Places the controls for the frame's current width (dp).
	function canvas.layout()
		local w = root:getPosition().width
		canvas.title:setPosition({ x = 0, y = 0, width = w, height = TITLE_H })
		canvas.itemName:setPosition({ x = 16, y = TITLE_H + 8, width = w - 32, height = 40 })
		canvas.menu:setPosition({ x = 0, y = TITLE_H, width = w, height = ROW_H * #gi.items })
		for i, button in ipairs(canvas.menuButtons) do
			button:setPosition({ x = 0, y = (i - 1) * ROW_H, width = w, height = ROW_H })
		end
	end

	function canvas.showMenu(show)
		canvas.menu:setVisible(show)
	end

	-- screenNo names the screen to open; the main screen is the only one, so it shows the item.
	function canvas.captureShowScreen(screenNo, code)
		local item = gi.findItem(code)
		if item then canvas.showItem(item) end
	end

	function canvas.OnResume() canvas.paused = false end
	function canvas.OnPause() canvas.paused = true end
	function canvas.OnSize() canvas.layout() end
	function canvas.OnRotate(orientation)
		canvas.orientation = orientation
		canvas.layout()
	end
	-- Back on the main screen leaves the app.
	function canvas.OnBack() dxFrame:getRawData(1) end
	function canvas.OnDispatchTouchDown() end
	-- After an update on resume: restart the engine so that the new scripts run.
	function canvas.closeConnection() dxFrame:getRawData(27) end

	-- ==== [chart] begin: the chart block (written by the chart part; chart edits stay inside) ====
	-- The chart of the shown item from the data server, with real-time ticks, its period buttons
	-- and its settings button, below the item name; showItem (also reached by a push tap) shows it.
	-- Multi on the chart in portrait (2041) turns the screen to landscape, where the chart shows the
	-- 2x2 view of the item (day, week, month, minute); Multi off (2042 "Single") turns it back.
	local CHART_Y = TITLE_H + 56
	local PERIODS = { "D", "W", "M", "m" }
	local multi = false
	local size = root:getPosition()
	canvas.chart = require("rscreen.rootMandiri.dxChart").new(root, 0, CHART_Y, size.width, size.height - CHART_Y, false,
		function(e)
			if e.id == 2041 or (e.id == 2042 and e.Param1 == "Single") then
				multi = e.id == 2041
				dxFrame:getRawData(18, multi and 2 or 1)
			end
		end)
	canvas.menu:raise()
	local showItem = canvas.showItem
	function canvas.showItem(item)
		showItem(item)
		canvas.chart.show(item.code, item.name, item.index and "Index" or "Stock")
	end
	-- The turned chart takes the frame's new size and is told the orientation and its mode.
	local onRotate = canvas.OnRotate
	function canvas.OnRotate(orientation)
		onRotate(orientation)
		size = root:getPosition()
		canvas.chart.setPosition(0, CHART_Y, size.width, size.height - CHART_Y)
		canvas.chart.setType(multi, orientation == 2)
		-- The four charts of the 2x2 view, the last set (chart 0) keeping the focus.
		if multi then
			local item = canvas.item
			for i = 4, 1, -1 do
				canvas.chart.showAt(i - 1, item.code, item.name, item.index and "Index" or "Stock", PERIODS[i])
			end
		end
	end
	-- ==== [chart] end ====

	canvas.showItem(canvas.item)
	canvas.layout()
	gi.root = canvas
	-- A push tap that came before the screen was up.
	if dxFrame:getRawData(36) then
		local link = dxFrame:getRawData(37)
		canvas.captureShowScreen(link.screenNo, link.code)
	end
	return canvas
end
