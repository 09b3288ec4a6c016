/*
 * The exam calendar page that evtcalendar_zh.htm and evtcalendar_en.htm share. Each page gives
 * MONTH_TITLE, DAYS, PREV and NEXT in its language. ExamCalendarActivity calls
 * generateCalendar(subjectTypes) with the portal's subject list and changedate('return'); a tapped
 * day hands its events to android_calendar.dateOnClick as [[name, time], ...].
 */
var EN_MONTHS = ["january", "february", "march", "april", "may", "june", "july", "august",
		"september", "october", "november", "december"];
var examDays = {};
var shown = firstOfMonth(new Date());

function firstOfMonth(date) {
	return new Date(date.getFullYear(), date.getMonth(), 1);
}

function dayKey(year, month, day) {
	return year + "-" + month + "-" + day;
}

// "23rd April" or "4月23日", in the given year.
function parseDate(date, year) {
	var zh = /(\d+)月(\d+)日/.exec(date);
	if (zh) {
		return dayKey(year, parseInt(zh[1], 10), parseInt(zh[2], 10));
	}
	var parts = date.split(" ");
	return dayKey(year, EN_MONTHS.indexOf(parts[1].toLowerCase()) + 1, parseInt(parts[0], 10));
}

function generateCalendar(subjectTypes) {
	examDays = {};
	for (var i = 0; i < subjectTypes.length; i++) {
		for (var j = 0; j < subjectTypes[i].subjects.length; j++) {
			var events = subjectTypes[i].subjects[j].events;
			for (var k = 0; k < events.length; k++) {
				var key = parseDate(events[k].date, parseInt(events[k].year, 10));
				(examDays[key] = examDays[key] || []).push([events[k].name, events[k].time]);
			}
		}
	}
	draw();
}

// 'return' shows today's month again; 'next' and 'prev' move a month.
function changedate(how) {
	if (how == "return") {
		shown = firstOfMonth(new Date());
	} else {
		shown = new Date(shown.getFullYear(), shown.getMonth() + (how == "next" ? 1 : -1), 1);
	}
	draw();
}

function dateOnClick(key) {
	android_calendar.dateOnClick(JSON.stringify(examDays[key] || []));
}

function draw() {
	var year = shown.getFullYear(), month = shown.getMonth();
	var first = shown.getDay(), count = new Date(year, month + 1, 0).getDate();
	var today = new Date();
	var html = "<table><tr><th><a class='nav' onclick=\"changedate('prev')\">" + PREV + "</a></th>"
			+ "<th colspan='5'>" + MONTH_TITLE(year, month) + "</th>"
			+ "<th><a class='nav' onclick=\"changedate('next')\">" + NEXT + "</a></th></tr><tr>";
	for (var d = 0; d < 7; d++) {
		html += "<th>" + DAYS[d] + "</th>";
	}
	html += "</tr><tr>";
	for (var c = 0; c < first; c++) {
		html += "<td></td>";
	}
	for (var day = 1; day <= count; day++) {
		if ((first + day - 1) % 7 == 0 && day > 1) {
			html += "</tr><tr>";
		}
		var key = dayKey(year, month + 1, day);
		var isToday = year == today.getFullYear() && month == today.getMonth() && day == today.getDate();
		html += "<td class='" + (examDays[key] ? "exam" : "") + (isToday ? " today" : "")
				+ "' onclick=\"dateOnClick('" + key + "')\">" + day + "</td>";
	}
	document.getElementById("calendar").innerHTML = html + "</tr></table>";
}

window.onload = draw;
