/*
 * Reads the profile's events for the current language and cuts them into runs that share both date
 * and year. It turns each run into an EventGroup, and each group becomes one section of a
 * SeparatedListAdapter. The section header reads date and weekday, and the rows come from
 * EventAdapter. With no events, the loop makes no groups and the list stays empty.
 */
package symelin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.Event;
import data.EventGroup;

import java.util.ArrayList;

import util.view.SeparatedListAdapter;

/**
 * The events of the profile's subjects in date order, under a header for each date.
 */
public class MyEventsActivity extends SymelinActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myevents);
		initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// getMyEvent gives the events ordered by date, so each date's events are adjacent.
		Event[] events = new SymelinDbHelper(this).getMyEvent(currLang());
		ArrayList<EventGroup> groups = new ArrayList<EventGroup>();
		ArrayList<Event> groupEvents = new ArrayList<Event>();
		// Each event joins the current run, and the run closes when the next event differs or none
		// follows. For dates A, A, B, the run closes at index 1 because the next date differs, and
		// again at index 2 because it is last, giving [A, A] and [B].
		for (int i = 0; i < events.length; i++) {
			groupEvents.add(events[i]);
			// Year is compared as well, so the same day and month in two years give two sections.
			if (i + 1 == events.length || !events[i + 1].date.equals(events[i].date)
					|| events[i + 1].year != events[i].year) {
				// The header takes its date and weekday from the run's last event, which shares
				// the date with every event in the run.
				EventGroup group = new EventGroup(events[i].date, events[i].week);
				// toArray copies the run, so the clear that follows doesn't empty the group just
				// stored.
				group.events = groupEvents.toArray(new Event[groupEvents.size()]);
				groups.add(group);
				groupEvents.clear();
			}
		}

		SeparatedListAdapter adapter = new SeparatedListAdapter(this, R.layout.myevent_section);
		for (EventGroup group : groups) {
			adapter.addSection(group.date + " " + group.dateOfWeek, new EventAdapter(this, group.events));
		}
		((ListView) findViewById(R.id.event_list_container)).setAdapter(adapter);
	}

	/**
	 * Rows for one date section, showing each event's name and time.
	 */
	private class EventAdapter extends ArrayAdapter<Event> {
		public EventAdapter(Context context, Event[] events) {
			super(context, R.layout.myevent_list, events);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.myevent_list, parent, false);
			}
			((TextView) view.findViewById(R.id.title_textView)).setText(getItem(position).name);
			((TextView) view.findViewById(R.id.time_textView)).setText(getItem(position).time);
			return view;
		}
	}
}
