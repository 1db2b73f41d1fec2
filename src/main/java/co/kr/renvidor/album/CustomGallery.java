package co.kr.renvidor.album;

/**
 * 사진 선택 화면의 사진 한 장
 */
public class CustomGallery {

	public String sdcardPath;

	public String albumname;

	public boolean isSeleted = false;
}
