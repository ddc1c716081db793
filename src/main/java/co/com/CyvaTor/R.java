package co.com.CyvaTor;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black=0x7f050021;

        public static int blue=0x7f050022;

        public static int colorAccent=0x7f05002f;

        public static int colorPrimary=0x7f050030;

        public static int colorPrimaryDark=0x7f050031;

        public static int white=0x7f05006b;
    }

    public static final class drawable {
        private drawable() {}

        public static int border_busqueda=0x7f070051;

        public static int list_divider=0x7f07006f;
    }

    public static final class id {
        private id() {}

        public static int btnAceptar=0x7f080063;

        public static int btnPrintText=0x7f080064;

        public static int etConsola=0x7f080098;

        public static int iconListView=0x7f0800aa;

        public static int imageView=0x7f0800b1;

        public static int imgFile=0x7f0800b2;

        public static int lblFileSpace=0x7f0800bb;

        public static int lblFilename=0x7f0800bc;

        public static int lblMsgSalir=0x7f0800bd;

        public static int lblSubTitulo=0x7f0800be;

        public static int lblTitulo=0x7f0800bf;

        public static int listFiles=0x7f0800c6;

        public static int listView=0x7f0800c8;

        public static int listViewDevices=0x7f0800c9;

        public static int lypropaganda=0x7f0800cb;

        public static int main_layout=0x7f0800cc;

        public static int scrollFacturasCierreMasivo=0x7f0800f5;

        public static int spFormato=0x7f080146;

        public static int spOptions=0x7f08010d;

        public static int textView=0x7f080135;

        public static int textViewSpinnerItem=0x7f080136;

        public static int tvMensaje=0x7f080141;

        public static int tvStatus=0x7f080142;

        public static int txtBusqueda=0x7f080143;

        public static int txtTitulo=0x7f080144;

        public static int txtToSend=0x7f080145;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main=0x7f0b001c;

        public static int devices_activity=0x7f0b0021;

        public static int dialog_alert=0x7f0b0022;

        public static int examples=0x7f0b0023;

        public static int list_item=0x7f0b0024;

        public static int list_item_file2=0x7f0b0025;

        public static int list_itemm=0x7f0b0026;

        public static int main2=0x7f0b0027;

        public static int main_activity2=0x7f0b0028;

        public static int spinner_item_text=0x7f0b0032;

        public static int spinner_personalizado=0x7f0b0033;

        public static int ventana=0x7f0b0035;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int device=0x7f0c0000;

        public static int file=0x7f0c0001;

        public static int filegrsi=0x7f0c0002;

        public static int folder77777=0x7f0c0003;

        public static int folderrr=0x7f0c0004;

        public static int ic_launcher=0x7f0c0005;

        public static int spinner=0x7f0c0006;

        public static int texto=0x7f0c0007;
    }

    public static final class raw {
        private raw() {}

        public static int libro1=0x7f0d0000;

        public static int text1=0x7f0d0001;

        public static int text2=0x7f0d0002;

        public static int text3=0x7f0d0003;

        public static int text4=0x7f0d0004;

        public static int text5=0x7f0d0005;

        public static int text6=0x7f0d0006;

        public static int text7=0x7f0d0007;
    }

    public static final class string {
        private string() {}

        public static int app_name=0x7f0e001c;
    }

    public static final class style {
        private style() {}

        public static int AppTheme=0x7f0f0005;
    }

    public static final class xml {
        private xml() {}

        public static int device_filter=0x7f110000;
    }
}
