/*
 * Maps a small integer index to one of the background drawables bg0 to bg41. NotificationBar calls
 * it with a random index to choose a default background image.
 */
package com.fenrorio.weatherapp;

public class ResourceId {
public static int getId(int number)
{
// Any number outside 0 to 41 falls through to the default case. The method then returns 0, which
// is not a valid resource id. A later openRawResource with that id throws, and NotificationBar's
// outer catch swallows the error.
int id=0;
	switch (number) {
	case 0: 
		id =R.drawable.bg0;
		break;
	case 1:
		id = R.drawable.bg1;
		break;
	case 2:
		id = R.drawable.bg2;
		break;
	case 3:
		id = R.drawable.bg3;
		break;
	case 4:
		id = R.drawable.bg4;
		break;
	case 5:
		id = R.drawable.bg5;
		break;
	case 6: 
		id =R.drawable.bg6;
		break;
	case 7:
		id = R.drawable.bg7;
		break;
	case 8:
		id = R.drawable.bg8;
		break;
	case 9:
		id = R.drawable.bg9;
		break;
	case 10:
		id = R.drawable.bg10;
		break;
	case 11:
		id = R.drawable.bg11;
		break;
	case 12: 
		id =R.drawable.bg12;
		break;
	case 13:
		id = R.drawable.bg13;
		break;
	case 14:
		id = R.drawable.bg14;
		break;
	case 15:
		id = R.drawable.bg15;
		break;
	case 16:
		id = R.drawable.bg16;
		break;
	case 17:
		id = R.drawable.bg17;
		break;
	case 18: 
		id =R.drawable.bg18;
		break;
	case 19:
		id = R.drawable.bg19;
		break;
	case 20:
		id = R.drawable.bg20;
		break;
	case 21:
		id = R.drawable.bg21;
		break;
	case 22:
		id = R.drawable.bg22;
		break;
	case 23:
		id = R.drawable.bg23;
		break;
	case 24: 
		id =R.drawable.bg24;
		break;
	case 25:
		id = R.drawable.bg25;
		break;
	case 26:
		id = R.drawable.bg26;
		break;
	case 27:
		id = R.drawable.bg27;
		break;
	case 28:
		id = R.drawable.bg28;
		break;
	case 29:
		id = R.drawable.bg29;
		break;
	case 30: 
		id =R.drawable.bg30;
		break;
	case 31:
		id = R.drawable.bg31;
		break;
	case 32:
		id = R.drawable.bg32;
		break;
	case 33:
		id = R.drawable.bg33;
		break;
	case 34:
		id = R.drawable.bg34;
		break;
	case 35:
		id = R.drawable.bg35;
		break;
	case 36: 
		id =R.drawable.bg36;
		break;
	case 37:
		id = R.drawable.bg37;
		break;
	case 38:
		id = R.drawable.bg38;
		break;
	case 39:
		id = R.drawable.bg39;
		break;
	case 40:
		id = R.drawable.bg40;
		break;
	case 41:
		id = R.drawable.bg41;
		break;
	default:
		break;
	}
	return id;
}
}
