package unnamed; public class StoreBook { }
