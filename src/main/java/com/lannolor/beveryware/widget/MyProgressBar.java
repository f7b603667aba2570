/*
 * Shows a three-dot busy indicator whose enlarged dot steps from dot to dot. startAnimation makes
 * the view visible and starts a worker thread that only sleeps and posts step numbers to a
 * Handler, which swaps the dot drawables on the thread that built the view. dismiss clears the
 * shared volatile flag and hides the view, and the loop ends after its current sleep.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannolor.beveryware.R;

import java.util.ArrayList;

public class MyProgressBar extends LinearLayout implements Runnable{

	private ArrayList<ImageView> imageHolders;
	private ArrayList<Integer> images;
	private Context context;
	private Thread animationThread;
	/**
	 * Volatile so the worker sees the change made by dismiss; it starts true, so nothing runs
	 * before startAnimation.
	 */
	private volatile boolean stopped=true;
	private int count=0;

	public MyProgressBar(Context context) {
		super(context);
		this.context=context;
		prepareLayout();
	}

	public MyProgressBar(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		this.context=context;
		prepareLayout();
	}

	public void dismiss(){
		stopped=true;
		setVisibility(View.GONE);
	}

	private void prepareLayout() {
		LayoutInflater inflate=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflate.inflate(R.layout.progressbar, null);
		addView(view);

		imageHolders=new ArrayList<ImageView>();
		imageHolders.add((ImageView)view.findViewById(R.id.imgOne));
		imageHolders.add((ImageView)view.findViewById(R.id.imgTwo));
		imageHolders.add((ImageView)view.findViewById(R.id.imgThree));
	}

	public void startAnimation(){

		setVisibility(View.VISIBLE);
		stopped=false;
		animationThread=new Thread(this,"Progress");
		animationThread.start();

	}
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread constructing
	 * the view, and the drawable changes run there instead of on the worker.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each step enlarges the dot at that index and shrinks the other two; any other value
			// is ignored.
			switch (msg.what) {
			case 0:
				imageHolders.get(0).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_big));
				imageHolders.get(1).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));
				imageHolders.get(2).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));
				break;
			case 1:
				imageHolders.get(0).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));
				imageHolders.get(1).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_big));
				imageHolders.get(2).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));

				break;
			case 2:
				imageHolders.get(0).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));
				imageHolders.get(1).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_small));
				imageHolders.get(2).setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_round_big));
				break;
			}

		};
	};

	@Override
	public void run() {
		// Cycles the highlighted dot every 300 ms until dismissed
		while(!stopped){
			try {
				Thread.sleep(300);
				// Sends 0, 1 and 2; the fourth pass resets and sends 0, and the next sends 0 again
				// before counting up, giving 0, 1, 2, 0, 0, 1, 2, 0, 0 and so on.
				if(count<=2){
					handler.sendEmptyMessage(count);
					count++;
				}else{
					count=0;
					handler.sendEmptyMessage(count);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


}
