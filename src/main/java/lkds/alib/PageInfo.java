package lkds.alib;

// Страница памяти устройства (DeviceInfo.page)
public class PageInfo
{
}
