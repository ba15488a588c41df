-- rscreen.rootMandiri.dxChart: the stock chart, a native control (NativeChart) that a script makes
-- and drives through dxFrame.getRawData: 11 creates it, 12 calls one of its methods with a
-- Param1..N table (and returns its answer as such a table), 13 registers one of its events.
local dxChart = {}

local SET_CODE, SET_TYPE, SET_INFO, GET_INFO = 1001, 1011, 1021, 1022
-- expand, reduce, focus (index, code), multi button, multi button 2, setting changed, show setting
local EVENTS = { 2011, 2012, 2031, 2041, 2042, 2051, 2061 }

-- Makes a chart in layout pid (x, y, width, height in dp): one chart, or the 2x2 view when multiple
-- is set. onEvent(e), when given, gets each chart event as e.id and e.Param1, e.Param2.
function dxChart.new(pid, x, y, width, height, multiple, onEvent)
	local chart = {}
	chart.object = dxFrame.getRawData(nil, 11, { pid = pid, x = x, y = y, width = width, height = height })

	function chart.call(method, param)
		return dxFrame.getRawData(nil, 12, { object = chart.object, method = method, param = param })
	end

	-- Shows the daily chart of an item from the data server; mode is "Index" or "Stock".
	function chart.show(code, name, mode)
		chart.call(SET_CODE, { Param1 = code, Param2 = name, Param3 = mode or "Stock" })
	end

	-- Sets chart index (0..3) of the 2x2 view to an item with a period (D, W, M, Y, m, t) and a
	-- minute or tick range; the four are applied together when the view first appears.
	function chart.showAt(index, code, name, mode, period, range)
		chart.call(SET_INFO, { Param1 = tostring(index), Param2 = code, Param3 = name, Param4 = mode or "Stock",
			Param5 = period or "D", Param6 = tostring(range or 1) })
	end

	-- Item, mode and period (D, W, M, Y, m, t) of chart index (0..3).
	function chart.info(index)
		return chart.call(GET_INFO, { Param1 = tostring(index or 0) })
	end

	-- Tells the chart its mode (the 2x2 view or one chart) and the screen's orientation; a chart
	-- already shown is built again once laid out (after setPosition, at its new size).
	function chart.setType(multiple, landscape)
		chart.call(SET_TYPE, { Param1 = multiple and "Multiple" or "Single", Param2 = landscape and "Landscape" or "Portrait",
			Param3 = gi and gi.userId or "guest" })
	end

	-- Moves the chart to x, y, width, height in dp (its Java setPosition takes pixels).
	function chart.setPosition(x, y, width, height)
		local dp = dxFrame.getRawData(nil, 4, 1)
		local function px(v) return math.floor(v / dp + 0.5) end
		chart.object:setPosition(px(x), px(y), px(width), px(height))
	end

	chart.setType(multiple, false)
	for _, eventType in ipairs(EVENTS) do
		dxFrame.getRawData(nil, 13, { object = chart.object, eventType = eventType, callback = onEvent })
	end
	return chart
end

return dxChart
